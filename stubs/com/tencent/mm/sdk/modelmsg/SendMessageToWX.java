// Stand-in for the WeChat Open SDK: the share request (to a chat or to Moments).
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt(ConstantsAPI.EXTRA_MSG_REQ_SCENE, scene);
            // A null message is skipped here; the WeChat SDK's checkArgs rejects it instead.
            if (message != null) {
                message.toBundle(bundle);
            }
        }
    }

    private SendMessageToWX() {
    }
}

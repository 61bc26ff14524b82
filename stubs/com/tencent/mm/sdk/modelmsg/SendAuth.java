// Stand-in for the WeChat Open SDK: the WeChat sign-in request and its reply carrying the auth code.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static class Req extends BaseReq {

        public String scope;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        /**
         * Writes scope unchecked; the WeChat SDK's checkArgs rejects a request whose scope is null
         * or empty.
         */
        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(ConstantsAPI.EXTRA_AUTH_REQ_SCOPE, scope);
            bundle.putString(ConstantsAPI.EXTRA_AUTH_REQ_STATE, state);
        }
    }

    public static class Resp extends BaseResp {

        public String code;
        public String state;

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString(ConstantsAPI.EXTRA_AUTH_RESP_CODE);
            state = bundle.getString(ConstantsAPI.EXTRA_AUTH_RESP_STATE);
        }
    }

    private SendAuth() {
    }
}

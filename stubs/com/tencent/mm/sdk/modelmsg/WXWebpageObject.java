// Stand-in for the WeChat Open SDK: a shared web page.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    @Override
    public void toBundle(Bundle bundle) {
        bundle.putString(ConstantsAPI.EXTRA_WEBPAGE_URL, webpageUrl);
    }
}

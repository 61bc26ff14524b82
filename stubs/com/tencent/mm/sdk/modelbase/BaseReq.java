// Stand-in for the WeChat Open SDK: a request to WeChat, written into Intent extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;

public abstract class BaseReq {

    public String transaction;

    /** One of the ConstantsAPI.COMMAND_* types. */
    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(ConstantsAPI.EXTRA_COMMAND_TYPE, getType());
        bundle.putString(ConstantsAPI.EXTRA_REQ_TRANSACTION, transaction);
    }
}

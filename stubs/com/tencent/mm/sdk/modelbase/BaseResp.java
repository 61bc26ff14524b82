// Stand-in for the WeChat Open SDK: WeChat's reply, read from Intent extras.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;

public class BaseResp {

    /**
     * The WeChat SDK also has ERR_COMM (-1) and ERR_UNSUPPORT (-5).
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(ConstantsAPI.EXTRA_RESP_ERRCODE);
        errStr = bundle.getString(ConstantsAPI.EXTRA_RESP_ERRSTR);
        transaction = bundle.getString(ConstantsAPI.EXTRA_RESP_TRANSACTION);
    }
}

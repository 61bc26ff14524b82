// Stand-in for the WeChat Open SDK: an IWXAPI that finds WeChat through the device's PackageManager and talks to it with Intents.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * The checkSignature argument is ignored in this stub, while the real SDK uses it to verify
     * WeChat's app signature before talking to it.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApi(context, appId);
    }

    private static class WXApi implements IWXAPI {

        private final Context context;
        private String appId;

        WXApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return isWXAppInstalled();
        }

        @Override
        public void unregisterApp() {
            appId = null;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(ConstantsAPI.WECHAT_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        /** The SDK version WeChat declares in its meta-data; 0 when WeChat is missing or declares none. */
        @Override
        public int getWXAppSupportAPI() {
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(ConstantsAPI.WECHAT_PACKAGE, PackageManager.GET_META_DATA);
                return info.metaData == null ? 0 : info.metaData.getInt(ConstantsAPI.META_SDK_VERSION);
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }

        /** Starts WeChat with the request's fields as extras; false when WeChat is missing. */
        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Bundle extras = new Bundle();
            req.toBundle(extras);
            extras.putString(ConstantsAPI.EXTRA_APP_ID, appId);
            extras.putString(ConstantsAPI.EXTRA_APP_PACKAGE, context.getPackageName());
            Intent intent = new Intent(ConstantsAPI.ACTION_SEND_REQ).setPackage(ConstantsAPI.WECHAT_PACKAGE).putExtras(extras);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                Log.w("WXAPI", "WeChat does not take requests: " + e.getMessage());
                return false;
            }
        }

        /** Turns WeChat's reply extras into a BaseResp (SendAuth.Resp for sign-in) for handler.onResp. */
        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Intents without a reply error code give false here, so requests started by WeChat
            // never reach onReq, unlike the real SDK, which passes them to it.
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(ConstantsAPI.EXTRA_COMMAND_TYPE)
                    || !extras.containsKey(ConstantsAPI.EXTRA_RESP_ERRCODE)) {
                return false;
            }
            BaseResp resp = extras.getInt(ConstantsAPI.EXTRA_COMMAND_TYPE) == ConstantsAPI.COMMAND_SENDAUTH
                    ? new SendAuth.Resp() : new BaseResp();
            resp.fromBundle(extras);
            handler.onResp(resp);
            return true;
        }
    }
}

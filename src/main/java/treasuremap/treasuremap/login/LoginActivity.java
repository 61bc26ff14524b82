/*
 * Login chooser screen with cancel, phone, WeChat and Weibo buttons. Phone login runs in
 * LoginPhoneActivity, and its result code 1 is passed straight back to this screen's caller.
 * WeChat login goes through the shared handler in two steps. First, to_login_wechat asks the
 * server for app id, scope and state, and regToWx stores them in Constants and sends an auth
 * request to the WeChat app. Later, onResume posts the code found in Constants to the server once
 * WECHAT_STATUS is 1. A successful server login saves the user, sets result 1 and finishes.
 */
package treasuremap.treasuremap.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.bean.ConnectionsNew;
import treasuremap.treasuremap.login.bean.Login;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;

public class LoginActivity extends TreasureBaseActivity {

    /**
     * Request code for the phone login screen, matched in onActivityResult.
     */
    private static final int TO_PHONE = 1;

    private AuthInfo mAuthInfo;
    private SsoHandler mSsoHandler;

    /**
     * Created only in regToWx, after a successful server reply, so it can still be null when
     * onDestroy checks it.
     */
    private IWXAPI wechatApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        prepareContent();

    }

    private void prepareContent() {
        //创建微博实例
        mAuthInfo = new AuthInfo(this, Constants.WEIBO_APP_KEY, Constants.REDIRECT_URL, Constants.WEIBO_SCOPE);
        mSsoHandler = new SsoHandler(LoginActivity.this, mAuthInfo);

        // Clears any status left in the shared Constants by an earlier attempt, so onResume does
        // not post an old code when this screen first appears.
        Constants.WECHAT_STATUS = 0;
    }

    @OnClick(R.id.login_cancel)
    void login_cancel(){
        finish();
    }

    @OnClick(R.id.to_login_phone)
    void to_login_phone(){
        startActivityForResult(new Intent(this, LoginPhoneActivity.class), TO_PHONE);
    }

    @OnClick(R.id.to_login_wechat)
    void to_login_wechat(){
        // Asks the server for the WeChat app id, scope and state; the reply is handled by the
        // handler's case 0 branch, which parses it as ConnectionsNew.
        TreasureHttpHelper.getInstance().connections_new(getContext(), handler, "weixin", 0);


    }

    @OnClick(R.id.to_login_weibo)
    void to_login_weibo(){
        // Only shows a notice; no Weibo authorization is started from this button.
        TreasureTools.showTextToast(this, "敬请期待～");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case TO_PHONE:
                // LoginPhoneActivity sets result 1 only after a successful login. Success is
                // therefore forwarded to whoever started this screen and both screens close; any
                // other result leaves the chooser open.
                if(resultCode == 1){
                    setResult(1);
                    finish();
                }
                break;
        }
    }

    /**
     * Receives TreasureHttpHelper replies on the main thread. what 0 is the WeChat config reply,
     * what 1 is the server login after WeChat auth, and NET_ERROR_WHAT carries an error text in
     * msg.obj.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    ConnectionsNew connectionsNew_result = TreasureJsonParser.getInstance().connections_new(msg.obj.toString());
                    switch (connectionsNew_result.getStatus()){
                        case 200:
                            // The server values go into Constants because both the auth request
                            // and the later onResume call read them from there.
                            Constants.WECHAT_APP_ID = connectionsNew_result.getAppid();
                            Constants.WECHAT_SCOPE = connectionsNew_result.getScope();
                            Constants.WECHAT_STATE = connectionsNew_result.getState();
                            regToWx();
                            break;
                        default:
                            TreasureTools.showTextToast(getContext(), connectionsNew_result.getMessage());
                    }
                    break;
                case 1:
                    Login connection_login_result = TreasureJsonParser.getInstance().user_login(msg.obj.toString());
                    switch (connection_login_result.getStatus()){
                        case 200:		//登录成功
                            // Saved both in memory and in preferences; setResult(1) then tells the
                            // caller that login succeeded.
                            Constants.userInfo = connection_login_result.getUser();

                            TreasureApplication.getInstance().preferences.saveUserContent(Constants.userInfo);

                            setResult(1);
                            finish();

                            break;
                        default:
                            TreasureTools.showTextToast(getContext(), connection_login_result.getMessage());
                    }
                    break;
                case Constants.NET_ERROR_WHAT:
                    TreasureTools.showTextToast(getContext(), msg.obj.toString());
                    break;
            }
        }
    };

    /**
     * 注册到微信
     */
    private void regToWx(){
        Constants.WECHAT_FLAG = 0;
        wechatApi = WXAPIFactory.createWXAPI(getContext(), Constants.WECHAT_APP_ID, true);
        // The auth request is sent only if the WeChat app is installed and reports a new enough
        // API level; otherwise the user sees a toast and nothing further happens.
        if(!wechatApi.isWXAppInstalled()){
            TreasureTools.showTextToast(LoginActivity.this, "还没有安装微信哦～");
        }else if(wechatApi.getWXAppSupportAPI() < 553779201){
            TreasureTools.showTextToast(LoginActivity.this, "微信版本太低哦～");
        }else{
            wechatApi.registerApp(Constants.WECHAT_APP_ID);

            SendAuth.Req req = new SendAuth.Req();
            req.scope = Constants.WECHAT_SCOPE;
            req.state = Constants.WECHAT_STATE;
            // sendReq hands control to the WeChat app. This activity sees the outcome only through
            // Constants.WECHAT_STATUS and WECHAT_CODE when it resumes.
            wechatApi.sendReq(req);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Status 1 means an auth code is waiting in Constants. It is posted with the push
        // registration id, its reply arrives as what 1, and the status is reset at once so a later
        // resume cannot send the same code twice.
        switch (Constants.WECHAT_STATUS){
            case 1:
                TreasureHttpHelper.getInstance().connections_create(getContext(), handler, "weixin", Constants.WECHAT_CODE,
                        Constants.WECHAT_STATE, JPushInterface.getRegistrationID(TreasureApplication.getInstance()), 1);
                Constants.WECHAT_STATUS = 0;
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if(mAuthInfo != null)
            mAuthInfo = null;
        if(mSsoHandler != null)
            mSsoHandler = null;
        // Only the WeChat API holds a registration to undo; the Weibo objects are simply dropped.
        if(wechatApi != null) wechatApi.unregisterApp();
        super.onDestroy();
    }

    /**
     * 微博授权回调
     */
    private class AuthListener implements WeiboAuthListener {
        /**
         * Shows a failure toast when the parsed token is not valid, adding the code from the
         * bundle when one is present.
         */
        @Override
        public void onComplete(Bundle bundle) {
            Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);
            if (mAccessToken.isSessionValid()) {
            } else {
                String code = bundle.getString("code");
                String message = "微博授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + "Obtained the code: " + code;
                }
                TreasureTools.showTextToast(getContext(), message);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.i(Constants.TREASURE_TAG, "on exception");
        }

        @Override
        public void onCancel() {
            TreasureTools.showTextToast(getContext(), "取消微博授权");
        }
    }
}

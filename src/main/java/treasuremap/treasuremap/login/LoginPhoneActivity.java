/*
 * Phone number and SMS code login screen, also used to bind a phone when started with the extra
 * "from" set to "bind". Binding only changes the texts and hides the hint and the agreement.
 * Requesting a code sends the number to the server; when the reply arrives as what 1, a 60-second
 * countdown starts on the request button. Submitting sends the number, the code and the push
 * registration id. A 200 reply saves the user, sets result 1 for the caller and closes the screen.
 */
package treasuremap.treasuremap.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.MyWebviewActivity;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.bean.Login;
import treasuremap.treasuremap.tools.TreasureCountDownTimer;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;

public class LoginPhoneActivity extends TreasureBaseActivity {

    @Bind(R.id.login_phone_title)
    TextView login_phone_title;
    @Bind(R.id.login_phone_phonenumber)
    EditText login_phone_phonenumber;
    @Bind(R.id.login_phone_sms_msg)
    EditText login_phone_sms_msg;
    @Bind(R.id.login_phone_get_sms_msg)
    TextView login_phone_get_sms_msg;
    @Bind(R.id.login_phone_submit)
    TextView login_phone_submit;
    @Bind(R.id.bottom_agreement_layout)
    View bottom_agreement_layout;
    @Bind(R.id.login_phone_hint)
    TextView login_phone_hint;

    /**
     * Created in prepareContent, so it already exists by the time onDestroy cancels it.
     */
    private TreasureCountDownTimer timer;

    private String phoneNum;
    private String smsMsg;

    /**
     * Replaced in prepareContent by the intent extra, which is null when the caller passed none;
     * each read checks for null first.
     */
    private String from = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);

        ButterKnife.bind(this);

        prepareContent();
    }

    @Override
    protected void onDestroy() {
        // The countdown would otherwise go on updating this screen's button after it is gone.
        timer.cancel();
        super.onDestroy();
    }

    private void prepareContent() {
        // 60000 ms in total with 1000 ms ticks, so the button steps down once per second for 60
        // seconds.
        timer = new TreasureCountDownTimer(60 * 1000L, 1000L, login_phone_get_sms_msg, "获取验证码");

        from = getIntent().getStringExtra("from");
        if(from != null && from.equals("bind")){
            login_phone_title.setText("绑定手机");
            login_phone_submit.setText("立刻绑定");
            login_phone_hint.setVisibility(View.GONE);
            bottom_agreement_layout.setVisibility(View.GONE);
        }else{
            login_phone_title.setText("手机登录");
            login_phone_submit.setText("登录");
            login_phone_hint.setVisibility(View.VISIBLE);
            bottom_agreement_layout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.login_phone_back)
    void login_phone_back(){
        finish();
    }

    @OnClick(R.id.login_phone_get_sms_msg)
    void login_phone_get_sms_msg(){
        phoneNum = login_phone_phonenumber.getText().toString().trim();

        // Input made only of spaces counts as empty after trim, and no request is sent.
        if(phoneNum.isEmpty()){
            TreasureTools.showTextToast(getContext(), "没有填写手机号");
        }else{
            TreasureHttpHelper.getInstance().user_sms_captcha(handler, phoneNum, 1);
            // Moves the cursor to the code field at once, before the server has answered.
            login_phone_sms_msg.requestFocus();
        }
    }

    @OnClick(R.id.login_phone_submit)
    void login_phone_submit(){
        phoneNum = login_phone_phonenumber.getText().toString().trim();
        smsMsg = login_phone_sms_msg.getText().toString().trim();

        // Both fields must be non-empty after trimming; if either is empty, one shared toast is
        // shown.
        if(!(phoneNum.isEmpty() || smsMsg.isEmpty())){
            TreasureHttpHelper.getInstance().user_login(getContext(), handler, phoneNum, smsMsg, JPushInterface.getRegistrationID(TreasureApplication.getInstance()), 0);
        }else{
            TreasureTools.showTextToast(getContext(), "没有填写信息");
        }
    }

    @OnClick(R.id.login_phone_agreement)
    void login_phone_agreement(){
        Intent intent = new Intent(this, MyWebviewActivity.class);
        intent.putExtra("title", "用户协议");
        intent.putExtra("url", "http://m.app.example/mobile/statics/user");
        startActivity(intent);
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 0:
                    Login login_result = TreasureJsonParser.getInstance().user_login(msg.obj.toString());
                    switch (login_result.getStatus()){
                        case 200:		//登录成功
                            Constants.userInfo = login_result.getUser();
                            TreasureApplication.getInstance().preferences.saveUserContent(Constants.userInfo);
                            // LoginActivity checks for result 1 to close itself as well. finish
                            // does not end this method, so the bind toast below still shows.
                            setResult(1);
                            finish();

                            if(from != null && from.equals("bind")){
                                TreasureTools.showTextToast(getContext(), "手机绑定成功");
                            }

                            break;
                        default:
                            TreasureTools.showTextToast(getContext(), login_result.getMessage());
                    }
                    break;
                case Constants.NET_ERROR_WHAT:
                    TreasureTools.showTextToast(getContext(), msg.obj.toString());
                    break;
                case 1:
                    // The countdown starts only when the code request's reply arrives, not when
                    // the button is tapped.
                    timer.start();

                    break;
            }
        }
    };
}

/*
 * Lets the signed-in user set a payment password, confirmed by an SMS captcha. Tapping the SMS
 * view asks the server for a captcha for the phone in Constants.userInfo; a reply with what 1 on
 * handler starts a 60-second countdown on that view. Submit checks the fields, then sends an
 * update whose reply comes back with what 0. On success the cached user is marked as having a
 * payment password, saved, and the new password is handed back to the caller with result code 1.
 */
package treasuremap.treasuremap.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.tools.TreasureCountDownTimer;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;
import treasuremap.treasuremap.user.bean.EditUserInfo;

public class SetPayPasswordActivity extends TreasureBaseActivity {

    @Bind(R.id.set_passwd_phone) TextView set_passwd_phone;
    @Bind(R.id.set_passwd_code) EditText set_passwd_code;
    @Bind(R.id.set_passwd_sms) TextView set_passwd_sms;
    @Bind(R.id.set_passwd_one) EditText set_passwd_one;
    @Bind(R.id.set_passwd_two) EditText set_passwd_two;
    @Bind(R.id.set_passwd_submit) TextView set_passwd_submit;

    @OnClick(R.id.login_phone_back)void login_phone_back() {
        finish();
    }

    /**
     * Created in prepareContent during onCreate, so it exists by the time onDestroy cancels it.
     */
    private TreasureCountDownTimer timer;
    /**
     * Held between submit and the server's reply, because handler case 0 needs it for the result
     * Intent.
     */
    private String new_passwd;

    @OnClick(R.id.set_passwd_sms)void set_passwd_sms() {
        // The countdown is not started here; it starts only when the reply with what 1 reaches
        // handler.
        TreasureHttpHelper.getInstance().user_sms_captcha(handler, Constants.userInfo.getPhone(), 1);
    }

    @OnClick(R.id.set_passwd_submit)void set_passwd_submit() {
        // Trimming makes whitespace-only input count as empty for the checks below.
        String code = set_passwd_code.getText().toString().trim();
        String passwd1 = set_passwd_one.getText().toString().trim();
        String passwd2 = set_passwd_two.getText().toString().trim();
        // Checks run in order and only the first failure shows a toast; no request is sent unless
        // all pass.
        if (code.isEmpty()) {
            TreasureTools.showTextToast(getContext(), "验证码不能为空");
        }else if(passwd1.isEmpty()||passwd2.isEmpty()) {
            TreasureTools.showTextToast(getContext(), "支付密码不能为空");
        }else if (!passwd1.equals(passwd2)) {
            TreasureTools.showTextToast(getContext(), "两次密码不一致");
        }else {
            new_passwd = passwd1;
            EditUserInfo userinfo = new EditUserInfo();
            userinfo.setPayment_password(passwd1);
            userinfo.setPayment_password_confirmation(passwd2);
            userinfo.setCaptcha(code);
            // The trailing 0 is the what the reply carries, which routes it to case 0 of handler.
            TreasureHttpHelper.getInstance().user_update(getContext(), handler, Constants.userInfo.getId(), Constants.userInfo.getAccess_token(), userinfo, 0);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pay_password);
        ButterKnife.bind(this);
        prepareContent();
    }

    @Override protected void onDestroy() {
        // The countdown would otherwise go on updating this screen's button after it is gone.
        timer.cancel();
        super.onDestroy();
    }

    private void prepareContent() {
        set_passwd_phone.setText(Constants.userInfo.getPhone());
        // Number-password input brings up the number keypad and masks the digits in both password
        // fields.
        set_passwd_one.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        set_passwd_two.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);

        // Counts down 60,000 ms in 1,000 ms steps, 60 ticks, driving the set_passwd_sms view.
        timer = new TreasureCountDownTimer(60 * 1000, 1000, set_passwd_sms, "获取验证码");
    }

    // 0: update result, 1: SMS captcha sent, 400: request failed
    private Handler handler = new Handler() {
        // Created with no Looper, the Handler runs on the thread that built the activity, so these
        // UI calls happen on the main thread.
        @Override public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // msg.obj holds the server's response body, and isSuccess decides from its
                    // JSON.
                    boolean is_success = TreasureJsonParser.getInstance().isSuccess(msg.obj.toString());
                    if (is_success) {
                        TreasureTools.showTextToast(getContext(), "设置成功");
                        Constants.userInfo.setHas_payment_password(true);
                        // Persists the updated flag so the stored user matches Constants.userInfo.
                        TreasureApplication.getInstance().preferences.saveUserContent(Constants.userInfo);
                        Intent intent = new Intent();
                        intent.putExtra("payment_password", new_passwd);
                        // Result code 1 with the password extra tells the calling screen the
                        // password is now set.
                        setResult(1, intent);
                        finish();
                    }else {
                        // On failure the raw response body is shown as the toast text.
                        TreasureTools.showTextToast(getContext(), msg.obj.toString());
                    }
                    break;
                case 1:
                    timer.start();
                    break;
                case Constants.NET_ERROR_WHAT:
                    TreasureTools.showTextToast(getContext(), msg.obj.toString());
                    break;
            }
        }
    };
}

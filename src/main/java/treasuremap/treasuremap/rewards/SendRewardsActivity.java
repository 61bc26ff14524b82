/*
 * Lets the user enter an amount and a message for a reward at a map position passed in the
 * launching intent, then creates the reward on the server through one of two payment paths. A text
 * watcher compares the amount with the cached balance and sets ifAliPay. Submit then either asks
 * the server for an Alipay order, or first collects a payment password in MyPayPasswordActivity
 * and pays from the balance in onActivityResult. Server replies and the Alipay result all arrive
 * on the shared handler and are told apart by their what value. On success the reward id goes back
 * to the caller with result code 1 and the screen closes.
 */
package treasuremap.treasuremap.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.rewards.bean.CreateRewardBean;
import treasuremap.treasuremap.rewards.bean.PayResult;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;
import treasuremap.treasuremap.user.MyPayPasswordActivity;
import treasuremap.treasuremap.user.SetPayPasswordActivity;
import treasuremap.treasuremap.user.bean.EditUserInfo;

public class SendRewardsActivity extends TreasureBaseActivity{

    /**
     * The what value of the message that startAlipay posts with the Alipay result, handled by the
     * SDK_PAY_FLAG case.
     */
    private final static int SDK_PAY_FLAG = 10;


    /**
     * Channel codes passed to rewards_create. Balance payments go with a payment password and a
     * trailing 1; Alipay payments go with null and 0.
     */
    private static final int PAYMENT_CHANNEL_BALANCE = 2;
    private static final int PAYMENT_CHANNEL_ALIPAY = 6;

    /**
     * Id of the reward created for an Alipay payment. It is kept from the server reply until the
     * Alipay result arrives, so that it can be returned to the caller.
     */
    private String reward_id;

    private String reward_text;
    /**
     * Trimmed field text captured at submit. The password and balance paths read these later in
     * onActivityResult and in the handler, so they must still hold the submitted values when those
     * run.
     */
    private String money;

    /**
     * Map position and place name from the launching intent, passed unchanged to every
     * rewards_create call.
     */
    private double latitude;
    private double longitude;
    private String location;

    /**用户输入的金额是否需要支付宝支付，false为直接钱包支付*/
    private boolean ifAliPay = true;

    @Bind(R.id.send_rewards_money)EditText send_rewards_money;
    @Bind(R.id.send_rewards_text)EditText send_rewards_text;

    @Bind(R.id.send_rewards_bottom_hint_text)TextView send_rewards_bottom_hint_text;


    @OnClick(R.id.send_rewards_cancel)
    void send_rewards_cancel(){
        finish();
    }

    @OnClick(R.id.send_rewards_submit)
    void send_rewards_submit(){
        money = send_rewards_money.getText().toString().trim();
        reward_text = send_rewards_text.getText().toString().trim();
        try{
            // Both fields must be non-empty. parseInt then needs a whole number: "1.5", or digits
            // beyond int range, throw and reach the catch toast, while "0" or "-3" get the
            // must-be-positive toast.
            if(!money.isEmpty() && !reward_text.isEmpty()){
                if(Integer.parseInt(money) > 0){
                    // Alipay needs no app password here; the server is asked for an order, and the
                    // handler starts Alipay with it.
                    if(ifAliPay){
                        TreasureHttpHelper.getInstance().rewards_create(getContext(), handler,
                                Constants.userInfo.getAccess_token(),
                                latitude, longitude, location,
                                Integer.parseInt(money), reward_text, PAYMENT_CHANNEL_ALIPAY, null, 0);
                    }else{
                        //支付密码
                        if(Constants.userInfo.isHas_payment_password()){
                            // A user who already has a password enters it in
                            // MyPayPasswordActivity. Request code 1 brings it back to
                            // onActivityResult, which pays from the balance.
                            Intent intent = new Intent(getContext(), MyPayPasswordActivity.class);
                            intent.putExtra("password_flag", 1);
                            startActivityForResult(intent, 1);
                        }else{
                            // Without a password the user goes to set one. This is not started for
                            // a result, so no payment follows from here and the user has to submit
                            // again.
                            startActivity(new Intent(getContext(), SetPayPasswordActivity.class));
                        }
                    }
                }else{
                    TreasureTools.showTextToast(getContext(), "必须大于0");
                }
            }else{
                TreasureTools.showTextToast(getContext(), "信息填写不完整");
            }
        }catch (Exception e){
            TreasureTools.showTextToast(getContext(), "红包发送失败：" + e.getMessage());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_rewards);
        ButterKnife.bind(this);
        prepareContent();
    }

    /**
     * 初始化
     */
    private void prepareContent(){
        // Missing extras leave latitude and longitude at 0.0 and location null.
        latitude = getIntent().getDoubleExtra("map_send_reward_latitude", 0.0);
        longitude = getIntent().getDoubleExtra("map_send_reward_longitude", 0.0);
        location = getIntent().getStringExtra("map_send_reward_location");
        send_rewards_bottom_hint_text.setText("当前余额("+ Constants.userInfo.getBalance() +"元)");
        // Re-evaluates the payment path on every edit of the amount.
        send_rewards_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input_money = send_rewards_money.getText().toString().trim();
                try{
                    // Example with a balance of 50: "" becomes "0", and 0 is not above 50, so the
                    // wallet pays. "80" is above 50, so Alipay is chosen and the hint says the
                    // balance is short.
                    if(input_money.isEmpty())
                        input_money = "0";
                    if(Integer.parseInt(input_money) > Constants.userInfo.getBalance()){
                        send_rewards_bottom_hint_text.setText("当前余额不足("+ Constants.userInfo.getBalance() +"元)，使用支付宝支付");
                        ifAliPay = true;
                    }else{
                        send_rewards_bottom_hint_text.setText("当前余额("+ Constants.userInfo.getBalance() +"元)，使用钱包余额支付");
                        ifAliPay = false;
                    }
                }catch (Exception e){
                    TreasureTools.showTextToast(SendRewardsActivity.this, "红包金额有误");
                    Log.e("SendRewardsActivity", "exception, errmsg=" + e.getMessage());
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * 服务器返回后的消息处理
     */
    private Handler handler = new Handler(){
        // The handler is created on the main thread along with the activity, so these cases run on
        // the UI thread, including the Alipay result posted from the worker thread.
        @Override
        public void handleMessage(Message msg) {
            CreateRewardBean createReward_alipay;
            CreateRewardBean createReward_balance;
            switch (msg.what){
                // Reply to an Alipay-channel create. Success keeps the reward id and opens Alipay
                // with the returned order string; any other status shows the server message.
                case 0:
                    createReward_alipay = new CreateRewardBean(msg.obj.toString());
                    switch (createReward_alipay.getStatus()){
                        case 200:
                            reward_id = createReward_alipay.getId();
                            startAlipay(createReward_alipay.getOrder_string());
                            break;
                        default:
                            TreasureTools.showTextToast(getContext(), createReward_alipay.getMessage());
                    }
                    break;
                // Reply to a balance-channel create. On success the new balance is written to the
                // in-memory user and to preferences, then the reward id goes back with result code
                // 1.
                case 1:
                    createReward_balance = new CreateRewardBean(msg.obj.toString());
                    switch (createReward_balance.getStatus()){
                        case 200:
                            //更新当前余额
                            Constants.userInfo.setBalance(createReward_balance.getBalance());
                            TreasureApplication.getInstance().preferences.updateBalance(createReward_balance.getBalance());
                            Intent intent = new Intent();
                            intent.putExtra("reward_id", createReward_balance.getId());
                            setResult(1, intent);
                            finish();
                            break;
                        default:
                            TreasureTools.showTextToast(getContext(), createReward_balance.getMessage());
                    }
                    break;
                case Constants.NET_ERROR_WHAT:
                    TreasureTools.showTextToast(getContext(), msg.obj.toString());
                    break;
                // An expired login opens login; this screen stays open underneath.
                case Constants.TOKEN_DISABLE:
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    break;
                // Reply to the password update sent from onActivityResult. On success the flag is
                // saved in memory and in preferences, and the reward is paid from the balance with
                // Constants.input_password, using the amount and text captured at submit. A failed
                // update shows nothing.
                case 5:
                    if(TreasureJsonParser.getInstance().isSuccess(msg.obj.toString())){
                        //设置红包密码成功，同时支付该红包
                        Constants.userInfo.setHas_payment_password(true);
                        TreasureApplication.getInstance().preferences.saveHasPsd(true);
                        TreasureHttpHelper.getInstance().rewards_create(getContext(), handler,
                                Constants.userInfo.getAccess_token(),
                                latitude, longitude, location,
                                Integer.parseInt(money), reward_text, PAYMENT_CHANNEL_BALANCE, Constants.input_password, 1);
                    }

                    break;
                case SDK_PAY_FLAG:
                    // Alipay result from startAlipay. 9000 returns the stored reward_id with
                    // result code 1, as the balance path does. 8000 keeps the screen open, and
                    // statuses other than those listed show no toast.
                    PayResult payResult = new PayResult(msg.obj.toString());
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为"9000"则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        TreasureTools.showTextToast(getContext(), "支付成功");
                        Intent intent = new Intent();
                        intent.putExtra("reward_id", reward_id);
                        setResult(1, intent);
                        finish();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            TreasureTools.showTextToast(getContext(), "正在处理中");
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            if(TextUtils.equals(resultStatus, "4000")){
                                TreasureTools.showTextToast(getContext(), "支付失败");
                            }else if(TextUtils.equals(resultStatus, "6001")){
                                TreasureTools.showTextToast(getContext(), "取消支付");
                            }else if(TextUtils.equals(resultStatus, "6002")){
                                TreasureTools.showTextToast(getContext(), "网络连接错误");
                            }
                        }
                    }
                    break;
            }
        }
    };


    /**
     * call alipay sdk pay. 调用支付宝支付
     */
    private void startAlipay(final String orderInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs on a new thread and its result
        // string is handed back through the handler.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(SendRewardsActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(orderInfo);
                // 将支付结果交给handler处理
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }


    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish, so every close, whether a cancel or a completed payment,
        // slides out to the right.
        overridePendingTransition(R.anim.none_anim, R.anim.exit_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String password;
        switch (requestCode){
            case 1:
                //金额支付
                if(resultCode == 1 && data != null){
                    // A password came back with result code 1, so the reward is paid from the
                    // balance with it; backing out creates nothing.
                    password = data.getStringExtra("payment_password");
                    TreasureHttpHelper.getInstance().rewards_create(getContext(), handler,
                            Constants.userInfo.getAccess_token(),
                            latitude, longitude, location,
                            Integer.parseInt(money), reward_text, PAYMENT_CHANNEL_BALANCE, password, 1);
                }
                break;
            // Request code 2 comes from the result-code-2 branch below, which reopens
            // MyPayPasswordActivity in mode 0 for a second entry.
            case 2:
                //设置密码
                if(resultCode == 1) {
                    password = data.getStringExtra("payment_password");
                    EditUserInfo editor = new EditUserInfo();
                    // Sends Constants.input_password as the password and the entry just returned
                    // as its confirmation. The trailing 5 matches the handler's case 5, which pays
                    // once the update succeeds.
                    editor.setPayment_password(Constants.input_password);
                    editor.setPayment_password_confirmation(password);
                    TreasureHttpHelper.getInstance().user_update(getContext(), handler,
                            Constants.userInfo.getId(),
                            Constants.userInfo.getAccess_token(), editor, 5);
                }else if(resultCode == 2){
                    Intent intent = new Intent(getContext(), MyPayPasswordActivity.class);
                    intent.putExtra("password_flag", 0);
                    intent.putExtra("input_time", false);
                    startActivityForResult(intent, 2);
                }
                break;
        }
    }

}

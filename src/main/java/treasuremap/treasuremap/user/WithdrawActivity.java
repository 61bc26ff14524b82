/*
 * Collects a payout account, a name and a whole amount, checks them against the balance, then
 * opens the payment password screen and sends withdraw_create only once that screen returns the
 * password. The form values go through fields because the request is built in onActivityResult,
 * after withdraw_submit has stored them. The reply comes back through handler on the main thread.
 * On success it updates the balance in both Constants.userInfo and preferences and closes the
 * screen. A rejected token opens the login, and any other failure shows the server's message.
 */
package treasuremap.treasuremap.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.tools.JsonParser;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;

/**
 * Withdrawal from the wallet to an Alipay account. Started from MyRewardsActivity with the
 * "balance" extra (only when a payment password exists). The amount is whole yuan, at most that
 * balance; the payment password is asked on MyPayPasswordActivity (flag 1, request code 1) before
 * withdraw_create is sent.
 */
public class WithdrawActivity extends TreasureBaseActivity {

    /**
     * Request code for the password screen, and the message code of the withdraw_create reply.
     */
    private static final int REQUEST_PASSWORD = 1;
    /**
     * Shares the value 1 with REQUEST_PASSWORD without clashing, because one is matched against
     * activity request codes and the other against Message.what in handler.
     */
    private static final int WITHDRAW_CREATE = 1;

    private EditText withdraw_account;
    private EditText withdraw_name;
    private EditText withdraw_money;

    /**
     * Stays 0 when the extra is missing, so every positive amount then fails the balance check and
     * no withdrawal can start.
     */
    private float balance = 0.0f;
    /**
     * The form values checked at submit, kept for the request sent after the password returns.
     */
    private String account;
    private String trueName;
    private int money;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        prepareContent();
    }

    private void prepareContent() {
        balance = getIntent().getFloatExtra("balance", 0.0f);
        withdraw_account = (EditText) findViewById(R.id.withdraw_account);
        withdraw_name = (EditText) findViewById(R.id.withdraw_name);
        withdraw_money = (EditText) findViewById(R.id.withdraw_money);
        ((TextView) findViewById(R.id.withdraw_balance)).setText("可提现余额：￥" + TreasureTools.coins2str(balance));

        findViewById(R.id.withdraw_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.withdraw_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withdraw_submit();
            }
        });
    }

    private void withdraw_submit() {
        // The fields are written before validation, so they may already hold the values of a
        // submit that the later checks refuse.
        account = withdraw_account.getText().toString().trim();
        trueName = withdraw_name.getText().toString().trim();
        String input_money = withdraw_money.getText().toString().trim();
        // The trim calls above make a whitespace-only entry count as empty.
        if (account.isEmpty() || trueName.isEmpty() || input_money.isEmpty()) {
            TreasureTools.showTextToast(getContext(), "信息填写不完整");
            return;
        }
        try {
            // Accepts only whole numbers, so "12.5" fails here, and so does any value outside the
            // int range; both give the amount-error toast.
            money = Integer.parseInt(input_money);
        } catch (NumberFormatException e) {
            TreasureTools.showTextToast(getContext(), "提现金额有误");
            return;
        }
        if (money <= 0) {
            TreasureTools.showTextToast(getContext(), "必须大于0");
        } else if (money > balance) {
            TreasureTools.showTextToast(getContext(), "提现金额不能超过余额(" + TreasureTools.coins2str(balance) + "元)");
        } else {
            Intent intent = new Intent(getContext(), MyPayPasswordActivity.class);
            intent.putExtra("password_flag", 1);
            startActivityForResult(intent, REQUEST_PASSWORD);
        }
    }

    /**
     * Result 1 carries the entered password; any other result (back) leaves the form as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, a result other than 1, or a null intent sends nothing, and the
        // stored form values stay for the next submit.
        if (requestCode == REQUEST_PASSWORD && resultCode == 1 && data != null) {
            String password = data.getStringExtra("payment_password");
            // Reads the token from Constants.userInfo, so a user must be signed in when the
            // password screen returns.
            TreasureHttpHelper.getInstance().withdraw_create(getContext(), handler,
                    Constants.userInfo.getAccess_token(), account, trueName, money, password, WITHDRAW_CREATE);
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates it, here the main thread
     * that initializes the activity, so the toasts and finish() run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WITHDRAW_CREATE:
                    String result = msg.obj.toString();
                    JSONObject json;
                    try {
                        // Text that is not a JSON object makes fastjson throw, and that case is
                        // handled like an empty reply.
                        json = JSON.parseObject(result);
                    } catch (Exception e) {
                        json = null;
                    }
                    if (json == null) {
                        TreasureTools.showTextToast(getContext(), "提现失败");
                    } else if (TreasureJsonParser.getInstance().isSuccess(result)) {
                        // The reply's balance wins; without one the amount is taken off locally.
                        float newBalance = json.containsKey("balance")
                                ? JsonParser.getFloat(json, "balance") : balance - money;
                        // For example, a balance of 100 and a withdrawal of 30 with no balance in
                        // the reply stores 70 in both places. Saving it in memory and in
                        // preferences keeps other screens in step.
                        Constants.userInfo.setBalance(newBalance);
                        TreasureApplication.getInstance().preferences.updateBalance(newBalance);
                        TreasureTools.showTextToast(getContext(), "提现申请已提交");
                        finish();
                    } else if (!TreasureJsonParser.getInstance().isTokenSuccess(result)) {
                        TreasureTools.showTextToast(getContext(), JsonParser.getString(json, "message"));
                        startActivity(new Intent(getContext(), LoginActivity.class));
                    } else {
                        TreasureTools.showTextToast(getContext(), JsonParser.getString(json, "message"));
                    }
                    break;
                // The network error text is whatever the HTTP helper put in msg.obj.
                case Constants.NET_ERROR_WHAT:
                    TreasureTools.showTextToast(getContext(), msg.obj.toString());
                    break;
            }
        }
    };
}

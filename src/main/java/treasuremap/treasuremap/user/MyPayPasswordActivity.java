/*
 * Collects a six-digit payment password from an on-screen keypad and hands it back to the starting
 * activity through its result. Every key tap goes through one shared listener that appends or
 * removes a digit, keeps currentPosition equal to the password length and calls judgPass. judgPass
 * redraws the six dots and, at the sixth digit, ends the screen. Intent extras pick the mode:
 * password_flag 1 returns the digits at once, while otherwise a first pass stores them in
 * Constants.input_password and a later pass must match that stored value.
 */
package treasuremap.treasuremap.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.hdodenhof.circleimageview.CircleImageView;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.tools.TreasureTools;

/**
 * Description: 支付密码页面
 */

public class MyPayPasswordActivity extends TreasureBaseActivity {
    @Bind(R.id.pay_psd_point_1)
    CircleImageView pay_psd_point_1; // 密码框1
    @Bind(R.id.pay_psd_point_2)
    CircleImageView pay_psd_point_2; // 密码框2
    @Bind(R.id.pay_psd_point_3)
    CircleImageView pay_psd_point_3; // 密码框3
    @Bind(R.id.pay_psd_point_4)
    CircleImageView pay_psd_point_4; // 密码框4
    @Bind(R.id.pay_psd_point_5)
    CircleImageView pay_psd_point_5; // 密码框5
    @Bind(R.id.pay_psd_point_6)
    CircleImageView pay_psd_point_6; // 密码框6
    /**
     * Holds the six dots in order, so index i is the dot for digit i + 1. It is filled in
     * prepareContent after binding, because the fields are still null before that.
     */
    private CircleImageView pointArray[];

    @Bind(R.id.input_layout)
    LinearLayout input_layout;
    /**
     * Starts true because initInputLayout makes the keypad visible. onBackPressed and
     * pay_psd_point_layout flip it together with the keypad's visibility.
     */
    private boolean inputShown = true; // 数字输入框的显示状态
    @Bind(R.id.input_0)
    TextView input_0;
    @Bind(R.id.input_1)
    TextView input_1;
    @Bind(R.id.input_2)
    TextView input_2;
    @Bind(R.id.input_3)
    TextView input_3;
    @Bind(R.id.input_4)
    TextView input_4;
    @Bind(R.id.input_5)
    TextView input_5;
    @Bind(R.id.input_6)
    TextView input_6;
    @Bind(R.id.input_7)
    TextView input_7;
    @Bind(R.id.input_8)
    TextView input_8;
    @Bind(R.id.input_9)
    TextView input_9;
    @Bind(R.id.input_back)
    ImageView input_back;

    /**
     * Number of digits entered, kept equal to password.length() and between 0 and 6. judgPass
     * shows this many dots.
     */
    private int currentPosition = 0; // 当前的点位置
    private String password = ""; // 输入的密码
    private int password_flag = 0; // 为 1 时直接返回输入的密码

    private boolean isFirstInput = true; // 是否是第一次输入
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before ButterKnife.bind, which looks the views up in the content
        // view, and binding must finish before prepareContent reads the fields.
        setContentView(R.layout.activity_my_pay_password);
        ButterKnife.bind(this);
        prepareContent();
    }

    /**
     * 加载数据
     */
    private void prepareContent() {
        pointArray = new CircleImageView[] {
                pay_psd_point_1,
                pay_psd_point_2,
                pay_psd_point_3,
                pay_psd_point_4,
                pay_psd_point_5,
                pay_psd_point_6
        };
        initInputLayout();
        // Read from the starting intent. A missing extra gives 0, which takes the first-or-confirm
        // path in judgPass rather than returning the digits directly.
        password_flag = getIntent().getIntExtra("password_flag", 0);
        // The extra named input_time decides between a first pass and a confirming pass, and
        // defaults to a first pass when absent.
        isFirstInput = getIntent().getBooleanExtra("input_time", true);
    }

    /**
     * 初始化输入框内容、点击事件
     */
    private void initInputLayout() {
        input_layout.setVisibility(View.VISIBLE);
        input_0.setOnClickListener(inputClick);
        input_1.setOnClickListener(inputClick);
        input_2.setOnClickListener(inputClick);
        input_3.setOnClickListener(inputClick);
        input_4.setOnClickListener(inputClick);
        input_5.setOnClickListener(inputClick);
        input_6.setOnClickListener(inputClick);
        input_7.setOnClickListener(inputClick);
        input_8.setOnClickListener(inputClick);
        input_9.setOnClickListener(inputClick);
        input_back.setOnClickListener(inputClick);
    }

    /**
     * Shared by all eleven keys, with the view id picking the action. judgPass runs after every
     * tap, including a delete at zero digits, so the dots always match currentPosition.
     */
    private View.OnClickListener inputClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The sixth digit makes judgPass finish the activity. A tap that still arrives before
            // the screen closes is ignored, so the password stays at six digits or fewer.
            if (currentPosition > 5) {
                return;
            }
            switch (v.getId()) {
                case R.id.input_1:
                    // Each digit case appends one character and advances the count. For example,
                    // after tapping 4, 0 and 7 the password is "407" and currentPosition is 3.
                    password = password + "1";
                    currentPosition += 1;
                    break;
                case R.id.input_2:
                    password = password + "2";
                    currentPosition += 1;
                    break;
                case R.id.input_3:
                    password = password + "3";
                    currentPosition += 1;
                    break;
                case R.id.input_4:
                    password = password + "4";
                    currentPosition += 1;
                    break;
                case R.id.input_5:
                    password = password + "5";
                    currentPosition += 1;
                    break;
                case R.id.input_6:
                    password = password + "6";
                    currentPosition += 1;
                    break;
                case R.id.input_7:
                    password = password + "7";
                    currentPosition += 1;
                    break;
                case R.id.input_8:
                    password = password + "8";
                    currentPosition += 1;
                    break;
                case R.id.input_9:
                    password = password + "9";
                    currentPosition += 1;
                    break;
                case R.id.input_0:
                    password = password + "0";
                    currentPosition += 1;
                    break;
                case R.id.input_back:
                    // Without this guard, a delete on an empty password would call substring(0,
                    // -1), which throws. With it, a delete at zero digits changes nothing.
                    if (currentPosition > 0) {
                        password = password.substring(0, password.length() - 1); // 删除最后一位 password 的值
                        currentPosition -= 1;
                    }
                    break;
            }
            judgPass(currentPosition);
        }
    };

    /**
     * 按已输入位数显示密码点，输满六位后返回结果
     */
    private void judgPass(int position) {
        // Hides every dot first and then shows the first position of them, so a delete also
        // removes a dot. Going from 4 digits to 3 leaves dots 1 to 3 visible and dots 4 to 6 gone.
        for (int i = 0; i < pointArray.length; i++) {
            pointArray[i].setVisibility(View.GONE);
        }
        for (int i = 0; i < position; i++) {
            pointArray[i].setVisibility(View.VISIBLE);
        }
        // Only the sixth digit reaches this branch, because inputClick ignores taps once
        // currentPosition passes 5.
        if (position > 5) {
            // In direct mode the result is code 1 with the digits in the extra payment_password,
            // and no comparison is made.
            if (password_flag == 1) {
                Intent intent = new Intent();
                intent.putExtra("payment_password", password);
                setResult(1, intent);
                finish();
            } else {
                if (isFirstInput) { // 第一次输入的返回值为 2
                    // A first pass keeps the digits in a shared static field rather than in the
                    // result, so a later confirming pass can compare against them. Result code 2
                    // carries no data.
                    Constants.input_password = password;
                    setResult(2);
                    finish();
                } else {
                    // For example, a first pass of 123456 followed by 123456 returns code 1 with
                    // the digits. Following it with 123465 instead shows the mismatch toast and
                    // returns code 2 with no data, the same code a first pass gives.
                    if (Constants.input_password.equals(password)) {
                        Intent intent = new Intent();
                        intent.putExtra("payment_password", password);
                        setResult(1, intent);
                        finish();
                    } else {
                        TreasureTools.showTextToast(getContext(), "两次输入密码不一致");
                        setResult(2);
                        finish();
                    }
                }
            }
        }
    }

    @OnClick(R.id.pay_psd_back)
    void pay_psd_back() {
        // Leaves without calling setResult, so the caller sees the default canceled result and
        // gets no password.
        finish();
    }

    @OnClick(R.id.pay_psd_forget)
    void pay_psd_forget() {
        // Opens the set-password screen on top of this one without finishing it, so going back
        // returns here with the dots as they were.
        Intent intent = new Intent(this, SetPayPasswordActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.pay_psd_point_layout)
    void pay_psd_point_layout() {
        // Only reopens a hidden keypad; tapping the dots while the keypad is shown does nothing.
        if (!inputShown) {
            input_layout.setVisibility(View.VISIBLE);
            inputShown = true;
        }
    }

    @Override
    public void onBackPressed() {
        // The first back press only hides the keypad. Once it is hidden, the default handling
        // finishes the screen, again with no result set.
        if (inputShown) {
            input_layout.setVisibility(View.GONE);
            inputShown = false;
        } else {
            super.onBackPressed();
        }
    }
}

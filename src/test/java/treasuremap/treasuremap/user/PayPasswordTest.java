/*
 * Sets the payment password through the SMS-code screen and exercises the six-digit keypad screen.
 * submit fills the set-password form, keys taps keypad buttons from a string, dots counts the
 * visible password dots, and entry launches the keypad with a password_flag and an input_time
 * extra. With flag 0 the first entry is kept in Constants.input_password and the second is checked
 * against it, so those tests run the two entries in that order; with flag 1 the keypad returns the
 * six digits directly.
 */
package treasuremap.treasuremap.user;

import android.app.Activity;
import android.content.Intent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Setting the payment password with an SMS code, and the six-digit entry screen. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordTest extends AppTestCase {

    /**
     * Phone shared by the tests; the set screen is expected to show it.
     */
    private static final String PHONE = "13800000004";

    private static void submit(Activity set, String code, String one, String two) {
        type(set, R.id.set_passwd_code, code);
        type(set, R.id.set_passwd_one, one);
        type(set, R.id.set_passwd_two, two);
        click(set.findViewById(R.id.set_passwd_submit));
    }

    /** Taps the keypad: a digit each, 'b' for its back key. */
    private static void keys(Activity entry, String keys) {
        // Index k - '0' picks the button, so '7' taps input_7; any character other than a digit or
        // 'b' falls outside the array.
        int[] digits = {R.id.input_0, R.id.input_1, R.id.input_2, R.id.input_3, R.id.input_4,
                R.id.input_5, R.id.input_6, R.id.input_7, R.id.input_8, R.id.input_9};
        for (char k : keys.toCharArray()) {
            click(entry.findViewById(k == 'b' ? R.id.input_back : digits[k - '0']));
        }
    }

    private static int dots(Activity entry) {
        int shown = 0;
        for (int id : new int[]{R.id.pay_psd_point_1, R.id.pay_psd_point_2, R.id.pay_psd_point_3,
                R.id.pay_psd_point_4, R.id.pay_psd_point_5, R.id.pay_psd_point_6}) {
            // Counts visible dots only, so the result is the number of digits entered, 0 to 6.
            shown += entry.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return shown;
    }

    private static MyPayPasswordActivity entry(int flag, boolean firstInput) {
        // The flag and first-input extras choose how the keypad treats and returns the six digits.
        return launch(MyPayPasswordActivity.class, new Intent().putExtra("password_flag", flag).putExtra("input_time", firstInput));
    }

    @Test
    public void theUserSetsAPasswordWithACodeSentToTheirPhone() throws Exception {
        final String token = signIn(PHONE).getAccess_token();
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.main_bottom_user));
        click(main.getSupportFragmentManager().findFragmentByTag("MainUserInfoFragment").getView().findViewById(R.id.user_pay_passwd));
        final Activity set = followStarted(main);
        assertTrue(set instanceof SetPayPasswordActivity);
        assertEquals(PHONE, ((TextView) set.findViewById(R.id.set_passwd_phone)).getText().toString());

        // The code sent at sign-in is kept so the fresh code from the button can be told apart
        // from it.
        final String loginCode = ApiServer.lastSmsCode(PHONE);
        final TextView sms = (TextView) set.findViewById(R.id.set_passwd_sms);
        click(sms);
        // The countdown label shows once the code request has gone out.
        waitFor("the countdown", () -> sms.getText().toString().equals("重新获取(60s)"));
        String code = ApiServer.lastSmsCode(PHONE);
        assertFalse(code.equals(loginCode));

        // The checks are reached in order: empty code, empty repeat, mismatch, and only then the
        // save.
        submit(set, "", "123456", "123456");
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        submit(set, code, "123456", "");
        assertEquals("支付密码不能为空", ShadowToast.getTextOfLatestToast());
        submit(set, code, "123456", "654321");
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        submit(set, code, "123456", "123456");
        waitFor("the saved password", set::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Success returns result code 1 with the password extra and sets the flag in memory, in
        // preferences and on the server.
        assertEquals(1, shadowOf(set).getResultCode());
        assertEquals("123456", shadowOf(set).getResultIntent().getStringExtra("payment_password"));
        assertTrue(Constants.userInfo.isHas_payment_password());
        assertTrue(TreasureApplication.getInstance().preferences.getUserContent().isHas_payment_password());
        assertTrue(UserInfoFragmentTest.apiGet("users/" + Constants.userInfo.getId() + ".json", token)
                .getJSONObject("user").getBooleanValue("has_payment_password"));
    }

    @Test
    public void theKeypadShowsDotsAndReturnsSixDigits() {
        MyPayPasswordActivity entry = entry(1, true);
        View keypad = entry.findViewById(R.id.input_layout);
        assertEquals(0, dots(entry));
        // The leading back tap on an empty entry changes nothing, so 'b123' leaves three dots.
        keys(entry, "b123");
        assertEquals(3, dots(entry));
        keys(entry, "b");
        assertEquals(2, dots(entry));

        // The first back press hides the keypad without finishing; tapping the dots shows it
        // again.
        entry.onBackPressed();
        assertEquals(View.GONE, keypad.getVisibility());
        assertFalse(entry.isFinishing());
        click(entry.findViewById(R.id.pay_psd_point_layout));
        assertEquals(View.VISIBLE, keypad.getVisibility());

        // The kept 12 plus 3456 make six digits, which finishes the screen with 123456.
        keys(entry, "3456");
        assertTrue(entry.isFinishing());
        assertEquals(1, shadowOf(entry).getResultCode());
        assertEquals("123456", shadowOf(entry).getResultIntent().getStringExtra("payment_password"));

        MyPayPasswordActivity leaving = entry(1, true);
        // Two presses on a fresh entry: the first hides the keypad, the second leaves with
        // RESULT_CANCELED.
        leaving.onBackPressed();
        leaving.onBackPressed();
        assertTrue(leaving.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(leaving).getResultCode());
    }

    @Test
    public void passwordsAreMaskedAndATapAfterTheSixthDigitIsIgnored() throws Exception {
        signIn(PHONE);
        SetPayPasswordActivity set = launch(SetPayPasswordActivity.class, null);
        for (int id : new int[]{R.id.set_passwd_one, R.id.set_passwd_two}) {
            assertTrue(((TextView) set.findViewById(id)).getTransformationMethod() instanceof PasswordTransformationMethod);
        }
        MyPayPasswordActivity first = entry(0, true);
        // Seven taps: the screen returns after the sixth, so the trailing 3 is ignored and 135791
        // is kept.
        keys(first, "1357913");
        assertEquals(2, shadowOf(first).getResultCode());
        assertEquals("135791", Constants.input_password);
    }

    @Test
    public void aNewPasswordIsEnteredTwiceAndForgotOpensTheSetScreen() throws Exception {
        MyPayPasswordActivity first = entry(0, true);
        keys(first, "246810");
        assertEquals(2, shadowOf(first).getResultCode());

        // input_time false marks the second entry, compared with the 246810 kept from the first.
        MyPayPasswordActivity wrong = entry(0, false);
        keys(wrong, "246811");
        assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
        assertEquals(2, shadowOf(wrong).getResultCode());

        // A wrong repeat returns result 2 again; the matching repeat returns 1 with the password.
        MyPayPasswordActivity again = entry(0, false);
        keys(again, "246810");
        assertEquals(1, shadowOf(again).getResultCode());
        assertEquals("246810", shadowOf(again).getResultIntent().getStringExtra("payment_password"));

        signIn(PHONE);
        MyPayPasswordActivity forgot = entry(1, true);
        click(forgot.findViewById(R.id.pay_psd_forget));
        assertTrue(followStarted(forgot) instanceof SetPayPasswordActivity);
    }
}

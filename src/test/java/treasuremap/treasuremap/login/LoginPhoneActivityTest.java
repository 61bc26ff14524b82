/*
 * Drives phone login against ApiServer, the API replacement, which keeps the last SMS code sent to
 * each number so the tests can type it. openLogin follows the app's own route: the user tab starts
 * LoginActivity for a result, and its phone button starts LoginPhoneActivity. It keeps the login
 * screen in `entry`. passBack, called after the phone screen finishes, hands the two result codes
 * back up that chain one screen at a time. The tests cover a new user going on to the profile, a
 * known user's chat login, a restart with a stored user, and bind mode.
 */
package treasuremap.treasuremap.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.WelcomeActivity;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.MyWebviewActivity;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.login.bean.User;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.user.EditUserInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone login from the main screen: code, countdown, refusals, the stored user and what follows. */
@RunWith(RobolectricTestRunner.class)
public class LoginPhoneActivityTest extends AppTestCase {

    /**
     * One number serves every test, so requestCode tells a new code from an older one by comparing
     * it with the code stored before the click.
     */
    private static final String PHONE = "13800000001";

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private LoginActivity entry;

    /** Taps the user tab while logged out, then the login screen's phone button, as a user does. */
    private LoginPhoneActivity openLogin(MainActivity main) {
        click(main.findViewById(R.id.main_bottom_user));
        // getNextStartedActivityForResult pops the intent MainActivity asked a result for, so
        // LoginActivity starts with whatever extras the app set.
        entry = launch(LoginActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        click(entry.findViewById(R.id.to_login_phone));
        return launch(LoginPhoneActivity.class, shadowOf(entry).getNextStartedActivityForResult().intent);
    }

    /** Hands the phone screen's result to the login screen, and that screen's to the main screen. */
    private void passBack(MainActivity main, LoginPhoneActivity login) {
        // Results do not travel between launched activities by themselves, so each result code is
        // passed by hand. receiveResult matches the fresh intent to the one started earlier by
        // component, ignoring extras, and the result data stays null.
        shadowOf(entry).receiveResult(new Intent(entry, LoginPhoneActivity.class), shadowOf(login).getResultCode(), null);
        // This is read second, after LoginActivity has received the phone screen's result, because
        // that is when LoginActivity's own result code is set for MainActivity.
        shadowOf(main).receiveResult(new Intent(main, LoginActivity.class), shadowOf(entry).getResultCode(), null);
    }

    /** Types the phone, taps "get code" and returns the new code the API replacement sent. */
    private static String requestCode(LoginPhoneActivity login) throws Exception {
        final String before = ApiServer.lastSmsCode(PHONE);
        type(login, R.id.login_phone_phonenumber, PHONE);
        click(login.findViewById(R.id.login_phone_get_sms_msg));
        waitFor("the SMS code", () -> ApiServer.lastSmsCode(PHONE) != null && !ApiServer.lastSmsCode(PHONE).equals(before));
        return ApiServer.lastSmsCode(PHONE);
    }

    /**
     * Types the given code, which may be empty or wrong, and taps submit; it requests no code
     * itself.
     */
    private static void getCodeAndSubmit(LoginPhoneActivity login, String code) {
        type(login, R.id.login_phone_sms_msg, code);
        click(login.findViewById(R.id.login_phone_submit));
    }

    @Test
    public void aNewUserLogsInFromTheUserTabAndGoesOnToTheProfile() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        final LoginPhoneActivity login = openLogin(main);
        assertEquals("手机登录", text(login, R.id.login_phone_title));

        TextView getCode = (TextView) login.findViewById(R.id.login_phone_get_sms_msg);
        click(getCode);
        assertEquals("没有填写手机号", ShadowToast.getTextOfLatestToast());

        type(login, R.id.login_phone_phonenumber, PHONE);
        click(getCode);
        // The label turns into a countdown once the request is answered, starting from 60 s, and
        // the button stays unclickable until the countdown ends.
        waitFor("the countdown", () -> getCode.getText().toString().startsWith("重新获取("));
        assertEquals("重新获取(60s)", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        String code = ApiServer.lastSmsCode(PHONE);
        assertNotNull(code);

        // An empty code is refused at once with a toast, with no wait for a reply.
        getCodeAndSubmit(login, "");
        assertEquals("没有填写信息", ShadowToast.getTextOfLatestToast());
        // A code sure to differ from the one sent: if 000000 was sent, 111111 is typed. The
        // refusal toast comes back and the screen stays open.
        getCodeAndSubmit(login, code.equals("000000") ? "111111" : "000000");
        waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());

        // Sixty idle seconds run the countdown out, and the earlier code is still accepted after
        // that.
        idleFor(60000);
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());

        getCodeAndSubmit(login, code);
        waitFor("the login", login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
        User user = Constants.userInfo;
        assertEquals(PHONE, user.getPhone());
        assertTrue(user.is_new_user());
        TreasureApplication app = TreasureApplication.getInstance();
        assertEquals(1, app.preferences.getIntValue(Constants.USER_SAVED, 0));
        assertEquals(user.getAccess_token(), app.preferences.getUserContent().getAccess_token());

        // Only after passBack does MainActivity react to the login, by starting the profile screen
        // for a new user.
        passBack(main, login);
        ShadowActivity.IntentForResult profile = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(EditUserInfoActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals(1, profile.intent.getIntExtra("edit_type", 0));
        assertEquals(1, profile.requestCode);
    }

    @Test
    public void aKnownUserLogsInToChatAndTheMessageListLoads() throws Exception {
        signIn(PHONE);
        // After signIn the backend knows the number. Clearing userInfo and USER_SAVED makes the
        // app start logged out, so this login finds an existing user.
        Constants.userInfo = null;
        TreasureApplication.getInstance().preferences.saveInt(Constants.USER_SAVED, 0);
        MainActivity main = launch(MainActivity.class, null);
        LoginPhoneActivity login = openLogin(main);
        getCodeAndSubmit(login, requestCode(login));
        waitFor("the login", login::isFinishing);
        assertFalse(Constants.userInfo.is_new_user());

        passBack(main, login);
        // For a known user MainActivity starts no profile screen; instead the chat login and the
        // message list load, and the test waits on the list's status.
        waitFor("the message list", () -> Constants.messageList.getStatus() == 200);
        assertTrue(Constants.isEasemobLogin);
        assertEquals(Constants.userInfo.getEasemob_username(), EMChatManager.getInstance().getCurrentUser());
        assertEquals(null, shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void aRestartLoadsTheStoredUserWithoutTheGuide() throws Exception {
        // With Show_Guide true and a stored user, the splash is expected to go straight to
        // MainActivity.
        TreasureApplication.getInstance().preferences.saveBoolean(Constants.Show_Guide, true);
        User before = signIn(PHONE);
        Constants.userInfo = null;

        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        idleFor(2000);
        Activity main = followStarted(welcome);
        assertTrue(main instanceof MainActivity);
        assertEquals(before.getId(), Constants.userInfo.getId());
        assertEquals(before.getAccess_token(), Constants.userInfo.getAccess_token());
        waitFor("the chat login", () -> Constants.isEasemobLogin);
        // Logged in from storage, the user tab starts nothing, whereas a logged-out user would be
        // sent to LoginActivity.
        click(main.findViewById(R.id.main_bottom_user));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void bindModeRelabelsAndTheAgreementOpensItsPage() throws Exception {
        // The from=bind extra puts the same screen in bind mode: different title and button text,
        // with the hint and the agreement hidden.
        LoginPhoneActivity bind = launch(LoginPhoneActivity.class,
                new Intent().putExtra("from", "bind"));
        assertEquals("绑定手机", text(bind, R.id.login_phone_title));
        assertEquals("立刻绑定", text(bind, R.id.login_phone_submit));
        assertEquals(View.GONE, bind.findViewById(R.id.login_phone_hint).getVisibility());
        assertEquals(View.GONE, bind.findViewById(R.id.bottom_agreement_layout).getVisibility());
        // Binding goes through the same code request and submit as login, and ends with a success
        // toast.
        getCodeAndSubmit(bind, requestCode(bind));
        waitFor("the binding", bind::isFinishing);
        assertEquals("手机绑定成功", ShadowToast.getTextOfLatestToast());

        LoginPhoneActivity login = launch(LoginPhoneActivity.class, null);
        assertEquals(View.VISIBLE, login.findViewById(R.id.bottom_agreement_layout).getVisibility());
        click(login.findViewById(R.id.login_phone_agreement));
        Activity page = followStarted(login);
        assertTrue(page instanceof MyWebviewActivity);
        assertEquals("用户协议", text(page, R.id.webview_title));
        assertEquals("http://m.app.example/mobile/statics/user",
                shadowOf((android.webkit.WebView) page.findViewById(R.id.webview_content)).getLastLoadedUrl());
    }
}

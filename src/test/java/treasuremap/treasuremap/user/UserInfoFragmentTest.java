/*
 * Covers the user tab of the main screen: logout, the refreshed user and the screens its entries
 * open, and binding a phone for a user signed in through WeChat before the payment password.
 * apiGet sends a GET with a user's token to the API the app uses and parses the JSON answer; the
 * logout test and PayPasswordTest call it to check the server's state.
 */
package treasuremap.treasuremap.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;
import apiserver.ApiServer;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.login.LoginActivityTest;
import treasuremap.treasuremap.login.LoginPhoneActivity;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.production.ProductionActivity;
import treasuremap.treasuremap.wxapi.WXEntryActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The user tab: the refreshed user, its screens, logout. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest extends UserTabCase {

    /** What the API replacement answers to a GET with this token. */
    static JSONObject apiGet(String path, String token) throws Exception {
        // Builds the request from the API base path plus the given path, with the token in the
        // user-access-token header.
        HttpURLConnection c = (HttpURLConnection) new URL("http://m.sample-host.example/api/v1/" + path).openConnection();
        c.setRequestProperty("user-access-token", token);
        // The \A delimiter makes next() return the whole body in one piece; an empty body makes
        // next() throw.
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JSON.parseObject(s.next());
        }
    }

    @Test
    public void logoutEndsTheSessionAndChatAndShowsTheMap() throws Exception {
        final String token = signIn("13800000003").getAccess_token();
        MainActivity main = openUserTab(); // a refresh answered after the logout would bring the user back
        // Logging out only after the chat login holds gives the later chat logout check something
        // to undo.
        waitFor("the chat login", () -> Constants.isEasemobLogin);
        Fragment user = main.getSupportFragmentManager().findFragmentByTag("MainUserInfoFragment");
        assertTrue(user.isVisible());

        click(user.getView().findViewById(R.id.user_info_logout));
        AlertDialog confirm = (AlertDialog) latestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(Constants.userInfo);
        // With a default of 1, reading 0 proves logout wrote the flag.
        assertEquals(0, TreasureApplication.getInstance().preferences.getIntValue(Constants.USER_SAVED, 1));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TreasureMapFragment").isVisible());
        assertFalse(user.isVisible());
        waitFor("the chat logout", () -> !Constants.isEasemobLogin && EMChatManager.getInstance().getCurrentUser().isEmpty());
        // The old token must stop working on the server: a rewards request made with it answers
        // status 12.
        waitFor("the session's end", () -> apiGet("rewards/my.json", token).getIntValue("status") == 12);
    }

    @Test
    public void userTabShowsTheRefreshedUserAndOpensItsScreens() throws Exception {
        signIn("13800000001");
        ApiServer.deposit("13800000001", 88);
        MainActivity main = openUserTab();
        // The 88 deposited on the server reaches the tab through its refresh, both on screen and
        // in the saved user.
        assertEquals("￥88.00", ((TextView) main.findViewById(R.id.user_info_my_wallet_money)).getText().toString());
        assertEquals(88f, TreasureApplication.getInstance().preferences.getUserContent().getBalance(), 0.001);

        click(main.findViewById(R.id.user_info_to_my_wallet));
        // getNextStartedActivity consumes each intent, so every check below sees only what its own
        // click started.
        Intent wallet = shadowOf(main).getNextStartedActivity();
        assertEquals(MyRewardsActivity.class.getName(), wallet.getComponent().getClassName());
        // The wallet is started with the current balance as a float extra.
        assertEquals(88f, wallet.getFloatExtra("balance", 0f), 0.001);
        click(main.findViewById(R.id.user_info_to_edit));
        assertEquals(MoreUserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main.findViewById(R.id.user_pay_passwd));
        assertEquals(SetPayPasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(main.findViewById(R.id.user_info_production));
        assertEquals(ProductionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWeChatUserBindsAPhoneToTheSameAccountBeforeThePaymentPassword() throws Exception {
        signIn("13800000002");
        LoginActivityTest.installWeChat(553779201);
        ActivityController<LoginActivity> wechat = Robolectric.buildActivity(LoginActivity.class).setup();
        click(wechat.get().findViewById(R.id.to_login_wechat));
        waitFor("the request to WeChat", () -> shadowOf(wechat.get()).peekNextStartedActivity() != null);
        launch(WXEntryActivity.class, LoginActivityTest.wechatReply(0, "wx-code-2"));
        // Pausing and resuming lets the login screen pick up the reply the entry activity
        // received.
        wechat.pause().resume();
        waitFor("the WeChat login", wechat.get()::isFinishing);
        String id = Constants.userInfo.getId();
        MainActivity main = openUserTab();
        click(main.findViewById(R.id.user_pay_passwd));
        // For this user the payment password entry opens phone binding, with from set to bind.
        LoginPhoneActivity bind = (LoginPhoneActivity) followStarted(main);
        assertEquals("bind", bind.getIntent().getStringExtra("from"));

        submitPhone(bind, "13800000002");
        // A phone already bound to the first account is refused.
        waitFor("the refusal", () -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        // Idles 60000 ms, a full minute, before trying another number.
        idleFor(60000);
        submitPhone(bind, "13912345678");
        waitFor("the binding", bind::isFinishing);
        // Binding keeps the same user id and changes only the phone; afterwards the same entry
        // opens the set screen.
        assertEquals(id, Constants.userInfo.getId());
        assertEquals("13912345678", Constants.userInfo.getPhone());
        click(main.findViewById(R.id.user_pay_passwd));
        assertEquals(SetPayPasswordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}

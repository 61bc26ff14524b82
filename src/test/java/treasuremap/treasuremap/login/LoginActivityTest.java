/*
 * Runs the WeChat sign-in under Robolectric with no real WeChat app. installWeChat registers a
 * fake package whose metadata carries an Open SDK version, and wechatReply builds the intent
 * WeChat would start WXEntryActivity with. The first test follows a logged-out tap on the messages
 * tab, through MapTabTest.answer, to the outgoing send request. The second takes LoginActivity
 * through the not-installed and too-old checks, inspects the request, feeds the reply to the entry
 * screen and waits for the login screen to finish with the user stored.
 */
package treasuremap.treasuremap.login;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.map.MapTabTest;
import treasuremap.treasuremap.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat login: the request to WeChat, its reply through WXEntryActivity, the joint login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestCase {

    /** Puts a WeChat app of the given Open SDK version on the device. */
    public static void installWeChat(int sdkVersion) {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = ConstantsAPI.WECHAT_PACKAGE;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = ConstantsAPI.WECHAT_PACKAGE;
        wechat.applicationInfo.metaData = new Bundle();
        // The version the login screen checks is read from this metadata entry; the second test
        // shows 553779200 refused and 553779201 accepted.
        wechat.applicationInfo.metaData.putInt(ConstantsAPI.META_SDK_VERSION, sdkVersion);
        // The second test installs twice, and the later call, with the higher version, is the one
        // the next click must see.
        shadowOf(TreasureApplication.getInstance().getPackageManager()).installPackage(wechat);
    }

    /** WeChat's answer to a sign-in request, as WeChat starts the app's entry screen with it. */
    public static Intent wechatReply(int errCode, String code) {
        // Command type, error code, code and state, laid out as a send-auth response; the state is
        // the same one the second test finds on the outgoing request.
        return new Intent(TreasureApplication.getInstance(), WXEntryActivity.class)
                .putExtra(ConstantsAPI.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_SENDAUTH)
                .putExtra(ConstantsAPI.EXTRA_RESP_ERRCODE, errCode)
                .putExtra(ConstantsAPI.EXTRA_AUTH_RESP_CODE, code)
                .putExtra(ConstantsAPI.EXTRA_AUTH_RESP_STATE, Constants.WECHAT_STATE);
    }

    @Test
    public void theMessagesTabLeadsALoggedOutUserToWeChat() throws Exception {
        installWeChat(553779201);
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.main_bottom_message_layout));
        // answer waits for MainActivity to ask for LoginActivity, launches it from that intent and
        // passes its result back once the lambda is done.
        MapTabTest.answer(main, LoginActivity.class, login -> {
            click(login.findViewById(R.id.to_login_wechat));
            waitFor("the request to WeChat", () -> { // (the map may open another screen meanwhile)
                // Each poll takes one intent off the started queue, so unrelated starts are
                // skipped until the send request appears.
                Intent next = shadowOf(login).getNextStartedActivity();
                return next != null && ConstantsAPI.ACTION_SEND_REQ.equals(next.getAction());
            });
        });
    }

    @Test
    public void weChatSignsInAndTheUserIsStored() throws Exception {
        // setup() brings the screen to resumed; the controller is kept so the test can pause and
        // resume it around WeChat's reply.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        final LoginActivity login = controller.get();
        click(login.findViewById(R.id.to_login_weibo));
        assertEquals("敬请期待～", ShadowToast.getTextOfLatestToast());

        click(login.findViewById(R.id.to_login_wechat));
        waitFor("the WeChat check", () -> "还没有安装微信哦～".equals(ShadowToast.getTextOfLatestToast()));
        // With no WeChat package installed, the click ends in a toast and starts nothing.
        assertNull(shadowOf(login).getNextStartedActivity());

        installWeChat(553779200);
        click(login.findViewById(R.id.to_login_wechat));
        waitFor("the version check", () -> "微信版本太低哦～".equals(ShadowToast.getTextOfLatestToast()));
        installWeChat(553779201);
        click(login.findViewById(R.id.to_login_wechat));
        // peek leaves the intent queued for the read below.
        waitFor("the request to WeChat", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals(ConstantsAPI.ACTION_SEND_REQ, request.getAction());
        assertEquals(ConstantsAPI.WECHAT_PACKAGE, request.getPackage());
        assertEquals("snsapi_userinfo", request.getStringExtra(ConstantsAPI.EXTRA_AUTH_REQ_SCOPE));
        assertEquals(Constants.WECHAT_STATE, request.getStringExtra(ConstantsAPI.EXTRA_AUTH_REQ_STATE));
        assertEquals(Constants.WECHAT_APP_ID, request.getStringExtra(ConstantsAPI.EXTRA_APP_ID));
        assertFalse(Constants.WECHAT_APP_ID.isEmpty());

        // Pausing stands for the user leaving for WeChat; the reply then arrives in a separate
        // WXEntryActivity.
        controller.pause();
        // Error code 0 with a code: the entry screen toasts success and is already finishing when
        // launch returns.
        WXEntryActivity entry = launch(WXEntryActivity.class, wechatReply(0, "wx-code-1"));
        assertEquals("微信授权成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        controller.resume();
        // After resuming, the login screen finishes on its own with result code 1, and the user it
        // sets in Constants.userInfo matches the one written to preferences.
        waitFor("the joint login", login::isFinishing);
        assertEquals(1, shadowOf(login).getResultCode());
        assertTrue(Constants.userInfo.is_new_user());
        assertEquals(Constants.userInfo.getId(), TreasureApplication.getInstance().preferences.getUserContent().getId());
        assertEquals(0, Constants.WECHAT_STATUS);
    }
}

/*
 * Checks the screen shown after a reward is sent or shared. A share flag picks its title and
 * whether the hint image is shown. Its two buttons hand a send request to WeChat through the
 * WeChat SDK. One test installs a fake WeChat package, stores a reward with an avatar in the
 * backend, and reads the request extras: scene, link, title, description and thumbnail. It then
 * replays WeChat's success reply through the app's entry activity to see the share screen close
 * when it resumes.
 */
package treasuremap.treasuremap.rewards;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.constants.ConstantsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.map.Backend;
import treasuremap.treasuremap.map.MapTabTest;
import treasuremap.treasuremap.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareRewardActivityTest extends AppTestCase {

    /**
     * Builds the launch intent; the int extra "share_flag" selects the texts (0, 1 and 2 are
     * covered) and "share_reward" carries the reward id that goes into the shared link.
     */
    static Intent share(int flag, String rewardId) {
        return new Intent(RuntimeEnvironment.getApplication(), ShareRewardActivity.class)
                .putExtra("share_flag", flag).putExtra("share_reward", rewardId);
    }

    static String text(ShareRewardActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The request the app handed to WeChat after a tap on one of the share buttons. */
    static Bundle sentToWeChat(final ShareRewardActivity screen, int button) throws Exception {
        // The WeChat SDK starts WeChat with an intent, so the helper waits until an activity start
        // has been recorded, takes it, and checks that it is a send request addressed to the
        // WeChat package.
        click(screen.findViewById(button));
        waitFor("the request to WeChat", () -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent req = shadowOf(screen).getNextStartedActivity();
        assertEquals(ConstantsAPI.ACTION_SEND_REQ, req.getAction());
        assertEquals(ConstantsAPI.WECHAT_PACKAGE, req.getPackage());
        return req.getExtras();
    }

    @Test
    public void sharesToWeChatChatOrMomentsAndClosesOnSuccess() throws Exception {
        // The WeChat SDK only sends when WeChat looks installed. A package with the WeChat name
        // and an SDK version in its meta-data makes the package manager report it.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = ConstantsAPI.WECHAT_PACKAGE;
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = ConstantsAPI.WECHAT_PACKAGE;
        wechat.applicationInfo.metaData = new Bundle();
        wechat.applicationInfo.metaData.putInt(ConstantsAPI.META_SDK_VERSION, 553779201);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Backend me = Backend.user("13800000001", 20);
        // A real image from the app's resources is used as the avatar so the request carries
        // thumbnail bytes.
        me.avatar(Files.readAllBytes(Paths.get("src/main/res/mipmap-xhdpi/chosen.png")));
        // Hiding a 5-yuan reward at the map point returns its id, which ends the shared link and
        // yields "5.00元" in the title.
        String id = me.hide(MapTabTest.LAT, MapTabTest.LNG, 5, "快来抢");
        signIn(me.phone);

        // Built through a controller rather than launched, so the test can pause and resume it
        // around WeChat's reply.
        ActivityController<ShareRewardActivity> controller = Robolectric.buildActivity(ShareRewardActivity.class, share(1, id)).setup();
        ShareRewardActivity screen = controller.get();
        assertEquals("红包发送成功！", text(screen, R.id.share_hint_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.share_hint_img).getVisibility());

        Bundle req = sentToWeChat(screen, R.id.share_to_wechat);
        // Scene 0 is a chat and scene 1, checked below, is Moments.
        assertEquals(0, req.getInt(ConstantsAPI.EXTRA_MSG_REQ_SCENE));
        assertEquals("http://m.app.example/mobile/rewards/" + id, req.getString(ConstantsAPI.EXTRA_WEBPAGE_URL));
        // The title joins the owner's nickname with the price formatted to two decimals.
        assertEquals("用户0001藏了一个5.00元的红包", req.getString(ConstantsAPI.EXTRA_MSG_TITLE));
        assertEquals("快来抢", req.getString(ConstantsAPI.EXTRA_MSG_DESCRIPTION));
        assertNotNull(req.getByteArray(ConstantsAPI.EXTRA_MSG_THUMB_DATA));
        assertEquals(1, sentToWeChat(screen, R.id.share_to_friendsmoment).getInt(ConstantsAPI.EXTRA_MSG_REQ_SCENE));

        // WeChat answers success to the app's entry screen; back on the share screen, it closes
        controller.pause();
        // A send-message response with error code 0 is what the entry activity treats as a
        // successful share.
        launch(WXEntryActivity.class, new Intent().putExtra(ConstantsAPI.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX)
                .putExtra(ConstantsAPI.EXTRA_RESP_ERRCODE, 0));
        controller.resume();
        // The success is only acted on when the share screen resumes, which is why it was paused
        // first.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFlagPicksTheTexts() {
        // Flag 0 is the owner's own share: a neutral title and no hint image; flag 2 shows the
        // "sent" title.
        ShareRewardActivity own = launch(ShareRewardActivity.class, share(0, "1"));
        assertEquals("分享红包", text(own, R.id.share_hint_title));
        assertEquals(View.GONE, own.findViewById(R.id.share_hint_img).getVisibility());
        assertEquals("红包已送出！", text(launch(ShareRewardActivity.class, share(2, "1")), R.id.share_hint_title));
    }
}

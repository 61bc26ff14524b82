/*
 * Before each test, a phone sign-in stores a token, then ApiServer.reset() drops the server's
 * sessions so that token is no longer known. Each test then triggers a request from a different
 * screen and waits for that screen to start LoginActivity. This shows that every handler checked
 * routes the rejected-token reply the same way. Requests run on worker threads, so the check polls
 * through waitFor instead of asserting at once.
 */
package treasuremap.treasuremap.http;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import apiserver.ApiServer;
import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.media.PreviewActivity;
import treasuremap.treasuremap.rewards.MyRewardSelectActivity;
import treasuremap.treasuremap.rewards.SendRewardsActivity;
import treasuremap.treasuremap.user.EditUserInfoActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A token the server no longer knows (status 12) becomes message 401, and each screen's handler
 * opens the login.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenRejectedTest extends AppTestCase {

    @Before
    public void signInThenForgetTheSession() throws Exception {
        signIn("13800000005");
        ApiServer.reset();
    }

    /**
     * Polls with peek, which leaves the intent in place, then takes it with get to read which
     * class was started.
     */
    private static void opensLogin(final Activity screen) throws Exception {
        waitFor("the login screen", () -> shadowOf(screen).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutOnTheUserTab() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.main_bottom_user));
        click(main.getSupportFragmentManager().findFragmentByTag("MainUserInfoFragment").getView().findViewById(R.id.user_info_logout));
        // The positive button of the confirm dialog sends the logout request, whose rejection
        // shows the expected toast and opens the login.
        click(((AlertDialog) latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        opensLogin(main);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void profileSubmit() throws Exception {
        EditUserInfoActivity edit = launch(EditUserInfoActivity.class, new Intent().putExtra("edit_type", 1));
        type(edit, R.id.edit_user_info_nickname, "Alice");
        type(edit, R.id.edit_user_info_birthday_text, "1990-3-7");
        click(edit.findViewById(R.id.edit_user_info_submit));
        opensLogin(edit);
    }

    @Test
    public void ownRewardScreen() throws Exception {
        // The extra key is passed exactly as the screen reads it, and opening the screen is enough
        // to send its request.
        opensLogin(launch(MyRewardSelectActivity.class, new Intent().putExtra("select_reward_flagreward_id", "1")));
    }

    @Test
    public void sendRewardScreen() throws Exception {
        SendRewardsActivity send = launch(SendRewardsActivity.class, new Intent());
        type(send, R.id.send_rewards_money, "5");
        type(send, R.id.send_rewards_text, "hello");
        click(send.findViewById(R.id.send_rewards_submit));
        opensLogin(send);
    }

    @Test
    public void applySubmit() throws Exception {
        // A four-byte file at a .jpg path gives the preview a local image path to submit.
        File photo = File.createTempFile("apply", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        }
        // The deadline is in seconds, one hour ahead: a current time of 1,000,000 s gives
        // 1,003,600.
        PreviewActivity preview = launch(PreviewActivity.class, new Intent().putExtra("preview_flag", 1)
                .putExtra("localHeaderPath", photo.getPath()).putExtra("reward_content_id", "1")
                .putExtra("reward_dead_line", System.currentTimeMillis() / 1000 + 3600));
        click(preview.findViewById(R.id.preview_submit));
        opensLogin(preview);
    }
}

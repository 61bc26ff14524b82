/*
 * Drives the owner's screen for choosing among a reward's applicants, against the test server,
 * using rewards and applies from RewardTestCase. The tests cover one applicant's card, photo and
 * pass; reporting and skipping until no applicant is left; the hint shown when a reward has no
 * applicant; and the video preview giving up playback and its wake lock when left. open launches
 * the screen with the reward id and waits for the data, next waits for the following applicant,
 * and hint maps the shown hint text back to its string resource.
 */
package treasuremap.treasuremap.rewards;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import apiserver.ApiServer;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.media.ImageDetailActivity;
import treasuremap.treasuremap.message.adapter.MessageListAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyRewardSelectActivityTest extends RewardTestCase {

    @Test
    public void ownerSeesTheApplicantOnceAndPassesIt() throws Exception {
        String id = createReward(5, "来拍西湖");
        // The applicant is "小美02", from the phone's last two digits, and is set female with a
        // photo apply.
        String applyId = apply("13900000002", id, 1);
        signIn(OWNER);
        MyRewardSelectActivity select = open(id, "小美02");
        assertEquals("来拍西湖", text(select, R.id.reward_select_my_manifesto));
        assertEquals("包主", text(select, R.id.reward_select_my_nickname));
        // A newly paid reward's clock has just under two hours left.
        assertTrue(text(select, R.id.reward_select_time_clock).startsWith("01:59:"));
        assertTrue(text(select, R.id.reward_select_card_age).endsWith("岁"));
        ImageView sex = (ImageView) select.findViewById(R.id.reward_select_card_sex);
        // The female icon follows from sex 2 set in the applicant's profile.
        assertEquals(R.mipmap.female, shadowOf(sex.getDrawable()).getCreatedFromResId());

        // The applicant's photo is cached as <rewardId>_<applyId>.jpg in the app's "/tmp" cache
        // dir.
        File photo = new File(TreasureApplication.getInstance().getCacheDir("/tmp"), id + "_" + applyId + ".jpg");
        waitFor("the photo", photo::exists);
        click(select.findViewById(R.id.reward_select_card_header));
        Activity full = followStarted(select);
        assertTrue(full instanceof ImageDetailActivity);
        assertEquals(photo.getPath(), full.getIntent().getStringExtra("image_url"));
        // singleTap waits out the double-tap timeout, so the viewer sees a single tap and closes.
        singleTap(full.findViewById(R.id.img_detail_image));
        assertTrue(full.isFinishing());

        // Opened again, the cached photo is shown; without it the server refuses a second copy.
        open(id, "小美02");
        // With the photo cached the screen does not download it again, so no toast appears.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertTrue(photo.delete());
        open(id, "小美02");
        // Once the cached copy is gone, the server refuses to hand out the media a second time.
        waitFor("the refusal", () -> "申请视频和图片只能查看一次".equals(ShadowToast.getTextOfLatestToast()));

        click(select.findViewById(R.id.reward_select_share));
        Intent share = shadowOf(select).getNextStartedActivity();
        assertEquals(ShareRewardActivity.class.getName(), share.getComponent().getClassName());
        // Share flag 0 with the reward id.
        assertEquals(0, share.getIntExtra("share_flag", -1));
        assertEquals(id, share.getStringExtra("share_reward"));

        click(select.findViewById(R.id.reward_select_card_pass));
        Dialog agree = latestDialog();
        assertEquals("是否把这个红包发给小美02", text(agree, R.id.dialog_hint_text));
        click(agree.findViewById(R.id.dialog_hint_agree));
        waitFor("the screen to close", select::isFinishing);
        // After the pass the owner's list entry is a chat.
        assertEquals(MessageListAdapter.ItemStatus.Chat, MessageListAdapter.calcItemStatus(listed(id)));
        signIn("13900000002");
        // The applicant's balance now holds the 5 yuan reward, and the applicant's entry for the
        // reward is a chat as well.
        assertEquals(5f, Constants.userInfo.getBalance(), 0.001f);
        assertEquals(MessageListAdapter.ItemStatus.Chat, MessageListAdapter.calcItemStatus(listed(id)));
    }

    @Test
    public void reportAndSkipBringTheNextApplicantUntilNoneIsLeft() throws Exception {
        String id = createReward(5, "来拍西湖");
        // The cached video path is <rewardId>_<applyId>.mp4 under the same cache dir as photos.
        String video = TreasureApplication.getInstance().getCacheDir("/tmp") + "/" + id + "_"
                + apply("13900000002", id, 2) + ".mp4";
        apply("13900000003", id, 1);
        apply("13900000004", id, 1);
        signIn(OWNER);
        playable(video);
        MyRewardSelectActivity select = open(id, "小美02");
        assertEquals(View.VISIBLE, select.findViewById(R.id.video_play).getVisibility());
        // The first frame is saved next to the video as _header.jpg.
        waitFor("the first frame", () -> new File(video.replace(".mp4", "_header.jpg")).exists());
        click(select.findViewById(R.id.reward_select_card_header));
        Intent play = shadowOf(select).getNextStartedActivity();
        assertEquals(SelectPrewiewActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video, play.getStringExtra("media_url"));

        click(select.findViewById(R.id.reward_select_card_more));
        AlertDialog options = (AlertDialog) latestDialog();
        assertEquals("举报", options.getListView().getAdapter().getItem(0));
        // Choosing "举报" removes the current applicant, and the card moves on to 小美03.
        options.getListView().performItemClick(null, 0, 0);
        next(select, "小美03");

        click(select.findViewById(R.id.reward_select_card_no_pass));
        Dialog confirm = latestDialog();
        assertTrue(text(confirm, R.id.dialog_hint_text).contains("确认要pass当前申请人吗"));
        click(confirm.findViewById(R.id.dialog_hint_agree)); // "不再提示" is ticked
        // Ticking the box clears the first-select preference, so later skips ask no more.
        assertFalse(TreasureApplication.getInstance().preferences.isFirstSelect());
        next(select, "小美04");

        click(select.findViewById(R.id.reward_select_card_no_pass));
        // No new confirmation dialog opens, so the latest is still the earlier one.
        assertSame(confirm, latestDialog());
        waitFor("the hint", () -> {
            idleFor(100);
            return select.findViewById(R.id.reward_select_card_hint_text).getVisibility() == View.VISIBLE;
        });
        // With the last applicant skipped, the card shows the in-time "nobody" hint and a toast.
        assertEquals(select.getString(R.string.select_reward_hint_nobody_in_time), text(select, R.id.reward_select_card_hint_text));
        assertEquals("暂时没有新的申请", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutApplicantTheHintTellsTheRewardsState() throws Exception {
        String waiting = createReward(5, "没人申请");
        // Moving the server clock back 7201 s and then forward again leaves the next two rewards
        // paid 2 h 1 s ago.
        ApiServer.advanceClock(-7201); // two rewards paid 2 hours ago, one of them applied to
        String returned = newReward(5, "过期退回");
        String split = newReward(6, "过期平分");
        apply("13900000002", split, 1);
        ApiServer.advanceClock(7201);
        signIn(OWNER);
        // An unexpired reward with no applies gets the in-time "nobody" hint.
        assertEquals(R.string.select_reward_hint_nobody_in_time, hint(open(waiting, null)));
        MyRewardSelectActivity select = open(returned, null);
        assertEquals(R.string.select_reward_hint_nobody_time_out, hint(select));
        idleFor(100);
        assertEquals("刚刚", text(select, R.id.reward_select_time_clock)); // ran out a second ago
        // An expired reward that had an apply but no pick gets the no-select timeout hint.
        assertEquals(R.string.select_reward_hint_noselect_time_out, hint(open(split, null)));
    }

    @Test
    public void leavingTheVideoPausesItAndLetsThePhoneSleep() throws Exception {
        String video = mp4().getPath();
        playable(video);
        ActivityController<SelectPrewiewActivity> screen = Robolectric.buildActivity(SelectPrewiewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectPrewiewActivity.class).putExtra("media_url", video)).setup();
        // The screen's player is read from its private field through reflection.
        final MediaPlayer player = ReflectionHelpers.getField(screen.get(), "mediaPlayer");
        // The latest wake lock is the one the screen took during setup.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        // Playback starts only once the surface exists, which the test triggers by hand.
        surfaceCreated(screen.get().findViewById(R.id.select_preview_surfaceview));
        waitFor("the video", () -> {
            idleFor(10);
            return player.isPlaying();
        });
        screen.pause().stop(); // the home button
        assertFalse(player.isPlaying());
        // After pause and stop the wake lock is released.
        assertFalse(lock.isHeld());
        screen.restart().resume(); // back on it
        // On resume the wake lock is taken again.
        assertTrue(lock.isHeld());
    }

    /** Opens the screen as the map's own card does, once the reward (and applicant) are shown. */
    private static MyRewardSelectActivity open(String id, final String applicant) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyRewardSelectActivity.class);
        intent.putExtra("select_reward_flagreward_id", id);
        // The screen receives the reward id and flag 2 under "select_reward_flag"-prefixed keys.
        intent.putExtra("select_reward_flagreward_flag", 2);
        final MyRewardSelectActivity select = launch(MyRewardSelectActivity.class, intent);
        // Waits until the reward is loaded and, when an applicant is named, until the card shows
        // that nickname; null skips the nickname check.
        waitFor("the reward", () -> select.mRewardItem != null
                && (applicant == null || applicant.equals(text(select, R.id.reward_select_card_nickname))));
        return select;
    }

    private static void next(MyRewardSelectActivity select, final String applicant) throws Exception {
        // Idles in 100 ms steps until the card shows the named applicant.
        waitFor(applicant, () -> {
            idleFor(100); // the next one is asked for 500 ms after the answer
            return applicant.equals(text(select, R.id.reward_select_card_nickname));
        });
    }

    /**
     * Returns the string resource whose text the hint view shows, or 0 when it matches none of the
     * three.
     */
    private static int hint(Activity select) {
        String shown = text(select, R.id.reward_select_card_hint_text);
        for (int id : new int[]{R.string.select_reward_hint_nobody_in_time, R.string.select_reward_hint_nobody_time_out,
                R.string.select_reward_hint_noselect_time_out}) {
            if (select.getString(id).equals(shown)) {
                return id;
            }
        }
        return 0;
    }
}

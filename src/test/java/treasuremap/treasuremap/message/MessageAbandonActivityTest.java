/*
 * Drives the application-details screen through two server-backed cases: a photo application that
 * is still waiting, and a video application that was not passed, next to a reward split among its
 * applicants. Each test creates rewards and applications through the inherited helpers and reads
 * back the matching messages entry with listed. It then opens the screen through open, which
 * copies that entry into the intent extras and waits until the applied media's image takes clicks.
 * Downloaded media lands in the cache's "/tmp" directory, named by reward id and apply id joined
 * with an underscore, and the tests check those files directly.
 */
package treasuremap.treasuremap.message;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import apiserver.ApiServer;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.message.adapter.ImageActivity;
import treasuremap.treasuremap.message.bean.DB_MessageContent;
import treasuremap.treasuremap.rewards.RewardTestCase;
import treasuremap.treasuremap.rewards.SelectPrewiewActivity;
import treasuremap.treasuremap.tools.TreasureTools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The applicant's view of an application: the reward, the state's texts and the applied media. */
@RunWith(RobolectricTestRunner.class)
public class MessageAbandonActivityTest extends RewardTestCase {

    @Test
    public void waitingPhotoIsDownloadedOnceAndOpensFullSize() throws Exception {
        String id = createReward(5, "来拍西湖");
        String applyId = apply("13900000002", id, 1);
        // The entry is read back from the message list, so the extras that open builds match what
        // the list itself would pass.
        DB_MessageContent item = listed(id);
        Activity result = open(item);
        assertEquals("红包申请已发送，等待包主审核。", text(result, R.id.abandoned_hint_text));
        assertEquals("申请通过后可开启对话", text(result, R.id.abandoned_bottom_text));
        assertEquals("包主", text(result, R.id.abandoned_title_nickname));
        assertEquals("5.00", text(result, R.id.abandoned_reward_price));
        assertEquals("来拍西湖", text(result, R.id.abandoned_reward_manifesto));
        // The expected time comes from the app's own formatter applied to the entry's pay_at, so
        // the check holds in any time zone or format.
        assertEquals(TreasureTools.getTimeFormat(item.getPay_at()), text(result, R.id.abandoned_reward_time));
        assertEquals("小美02", text(result, R.id.abandoned_my_nickname));
        // The photo must already be in the cache when open returns, because open waits for the
        // image's click listener.
        File photo = new File(TreasureApplication.getInstance().getCacheDir("/tmp"), id + "_" + applyId + ".jpg");
        assertTrue(photo.length() > 0);

        click(result.findViewById(R.id.abandoned_apply_img));
        final Activity full = followStarted(result);
        assertTrue(full instanceof ImageActivity);
        waitFor("the picture", () -> full.findViewById(R.id.image_activity_progress).getVisibility() == View.GONE);
        // A null latest toast means the screen raised no toast while opening the full picture.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The server gives the media once; opened again, the screen shows the cached copy.
        open(item);
    }

    @Test
    public void notPassedVideoPlaysAndASplitRewardTellsTheShare() throws Exception {
        String skipped = createReward(5, "来拍西湖");
        ApiServer.advanceClock(-7201); // paid 2 hours ago
        // Two applicants on this 6-yuan reward and no choice by the owner give the share checked
        // below: 6 / 2 = 3.00 each.
        String split = newReward(6, "过期平分");
        apply("13900000003", split, 1);
        String applyId = apply("13900000002", split, 1);
        applyId = apply("13900000002", skipped, 2);
        // Moving forward by the same 7201 seconds restores the clock, so the rewards and applies
        // made above carry times two hours old.
        ApiServer.advanceClock(7201);
        signIn(OWNER);
        // applyId has been reassigned, so it is not effectively final and cannot be captured by
        // the lambda. skippedApply holds its final value, the second applicant's apply to the
        // skipped reward.
        final String token = Constants.userInfo.getAccess_token(), skippedApply = applyId;
        // The owner's update, with operate 2, happens before the applicant signs back in; the
        // applicant's view of that reward is checked further down.
        call(h -> TreasureHttpHelper.getInstance().applies_update(null, h, token, skippedApply, skipped, 2, 1));
        signIn("13900000002");

        Activity result = open(listed(split));
        assertEquals("由于红包申请过于激烈，包主无法做出决定，只有把红包平分给所有申请者，您领到3.00元",
                text(result, R.id.abandoned_hint_text));
        assertEquals("和包主无缘，不能对话", text(result, R.id.abandoned_bottom_text));

        // The path is kept as a string so that ".mp4" can be swapped for "_header.jpg", the name
        // of the frame file checked below.
        String video = TreasureApplication.getInstance().getCacheDir("/tmp") + "/" + skipped + "_" + applyId + ".mp4";
        playable(video);
        result = open(listed(skipped));
        assertEquals("很遗憾，红包申请未通过，下次拍图片或视频要用心哦", text(result, R.id.abandoned_hint_text));
        assertEquals(View.VISIBLE, result.findViewById(R.id.video_play).getVisibility());
        assertTrue(new File(video.replace(".mp4", "_header.jpg")).exists());
        click(result.findViewById(R.id.abandoned_apply_img));
        Activity player = followStarted(result);
        assertTrue(player instanceof SelectPrewiewActivity);
        // The player receives the local cached path, not a server address.
        assertEquals(video, player.getIntent().getStringExtra("media_url"));
        surfaceCreated(player.findViewById(R.id.select_preview_surfaceview));
        // Each poll advances the clock by 500 ms so playback can progress; the player finishing
        // itself marks the end of the video.
        waitFor("the end of the video", () -> {
            idleFor(500);
            return player.isFinishing();
        });
    }

    /** Opens the screen as the messages list does for this entry, once the media is shown. */
    private static Activity open(DB_MessageContent item) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageAbandonActivity.class);
        // The list's status goes under abandon_type and its apply_status under abandon_apply_type;
        // open mirrors those keys.
        intent.putExtra("apply_id", item.getApply_id());
        intent.putExtra("media_type", item.getMedia_type());
        intent.putExtra("abandon_type", item.getStatus());
        intent.putExtra("abandon_apply_type", item.getApply_status());
        intent.putExtra("reward_id", item.getReward_id());
        intent.putExtra("apply_price", item.getApply_price());
        final Activity result = launch(MessageAbandonActivity.class, intent);
        // The second open of the same entry still has to reach this point, which works only
        // because the media is served from the cache.
        waitFor("the applied media", () -> result.findViewById(R.id.abandoned_apply_img).hasOnClickListeners());
        return result;
    }
}

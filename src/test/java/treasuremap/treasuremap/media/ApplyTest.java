/*
 * Robolectric tests of applying for a reward from the map. The map fragment starts the recorder
 * for a result. The recorder returns a photo or a video, marked by preview_flag 1 or 0. mapAnswers
 * hands that result back to MainActivity, which opens the preview, and the preview's submit sends
 * the apply and returns to the map. The tests cover the one-apply-per-user refusal, the media
 * player across surface recreation, reshooting, abandoning, too-short recordings and the reward
 * deadline.
 */
package treasuremap.treasuremap.media;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.map.TreasureMapFragment;
import treasuremap.treasuremap.message.bean.DB_MessageContent;
import treasuremap.treasuremap.rewards.RewardTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Applying from the map: the recorder, the preview, the submit and the map's answer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Capture.PhotoCamera.class, Capture.FileRecorder.class})
public class ApplyTest extends RewardTestCase {
    // Set by the first openRecorder call of a test and reused afterwards, so every recorder and
    // preview result of that test goes through the same map activity.
    private MainActivity main;

    @Test
    public void photoGoesFromRecorderThroughPreviewToTheReward() throws Exception {
        String id = createReward(5, "来拍西湖");
        signIn("13900000002");
        // 7200 seconds until the deadline; the preview clock below is expected to read 01:59:xx.
        Activity recorder = openRecorder(id, 7200);
        assertEquals("￥5.00", text(recorder, R.id.video_recorder_reward_price));
        assertEquals("来拍西湖", text(recorder, R.id.video_recorder_reward_description));
        click(recorder.findViewById(R.id.video_recorder_photo));
        // For a photo the recorder finishes with result code 2, and the file and its header path
        // are the same: the photo serves as its own thumbnail.
        assertEquals(2, shadowOf(recorder).getResultCode());
        Bundle capture = shadowOf(recorder).getResultIntent().getExtras();
        assertEquals(1, capture.getInt("preview_flag"));
        assertEquals(capture.getString("localPath"), capture.getString("localHeaderPath"));
        assertNotNull(BitmapFactory.decodeFile(capture.getString("localPath")));
        assertEquals(id, capture.getString("reward_id"));

        Activity preview = mapAnswers(recorder);
        assertTrue(preview instanceof PreviewActivity);
        assertEquals("5.00", text(preview, R.id.preview_reward_price));
        assertEquals("来拍西湖", text(preview, R.id.preview_reward_description));
        assertTrue(text(preview, R.id.preview_clock).startsWith("01:59:"));
        // The header's first child is the picture. Tapping it opens the full-screen view, and a
        // single tap there closes it again.
        click(((ViewGroup) preview.findViewById(R.id.preview_header_parent)).getChildAt(0));
        Activity full = followStarted(preview);
        assertTrue(full instanceof ImageDetailActivity);
        waitFor("the picture", () -> ((android.widget.ImageView) full.findViewById(R.id.img_detail_image)).getDrawable() != null);
        singleTap(full.findViewById(R.id.img_detail_image));
        assertTrue(full.isFinishing());

        click(preview.findViewById(R.id.preview_submit));
        waitFor("the apply", preview::isFinishing);
        // After a successful submit, the map opens no further screen.
        assertNull(mapAnswers(preview));
        assertEquals("红包申请发送成功\n可在消息栏中浏览申请信息", ShadowToast.getTextOfLatestToast());
        DB_MessageContent mine = listed(id);
        // A photo apply is listed with apply_status 2 and media_type 1. The video test expects
        // media_type 2.
        assertEquals(2, mine.getApply_status());
        assertEquals(1, mine.getMedia_type());

        // One apply per user and reward: a second one gets the server's message.
        PreviewActivity again = launch(PreviewActivity.class, preview.getIntent());
        click(again.findViewById(R.id.preview_submit));
        waitFor("the refusal", () -> "您已经申请过这个红包".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void videoRecordsUntilTheTimeIsUpThenPlaysAndIsSent() throws Exception {
        String id = createReward(5, "来拍西湖");
        signIn("13900000002");
        Activity recorder = openRecorder(id, 7200);
        View hint = recorder.findViewById(R.id.video_recorder_hint_layout);
        assertEquals(View.VISIBLE, hint.getVisibility());
        click(recorder.findViewById(R.id.video_recorder_hint_ok));
        assertEquals(View.GONE, hint.getVisibility());
        // Dismissing the first-video hint is recorded in the preferences.
        assertFalse(TreasureApplication.getInstance().preferences.isFirstVideo());

        // Creating the surface starts the camera preview, checked through the recorder's private
        // camera field.
        surfaceCreated((SurfaceView) ((ViewGroup) recorder.findViewById(R.id.video_recorder_surface_parent)).getChildAt(0));
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(recorder, "camera")).isPreviewing());
        click(recorder.findViewById(R.id.video_recorder_record));
        assertEquals(recorder.getString(R.string.video_recorder_stop), text(recorder, R.id.video_recorder_record));
        idleFor(4000);
        // The progress bar tracks elapsed milliseconds, here 4000 within 100.
        assertEquals(4000, ((ProgressBar) recorder.findViewById(R.id.video_recorder_progress)).getProgress(), 100);
        // 4000 + 6100 = 10100 ms, past the 10 s limit, so recording stops by itself and the
        // recorder finishes.
        idleFor(6100); // the recording's 10 s are up
        waitFor("the first frame", recorder::isFinishing);
        Bundle capture = shadowOf(recorder).getResultIntent().getExtras();
        assertEquals(0, capture.getInt("preview_flag"));
        assertTrue(capture.getString("localPath").endsWith(".mp4"));
        // For a video the header path must decode as a picture (the first frame), while localPath
        // is the .mp4 file.
        assertNotNull(BitmapFactory.decodeFile(capture.getString("localHeaderPath")));

        Activity preview = mapAnswers(recorder);
        playable(capture.getString("localPath"));
        ViewGroup header = (ViewGroup) preview.findViewById(R.id.preview_header_parent);
        SurfaceView surface = (SurfaceView) ((ViewGroup) preview.findViewById(R.id.preview_surface_parent)).getChildAt(0);
        surfaceCreated(surface);
        // The header's second child is the play button. Playing hides the first child, and
        // clicking the surface stops playback and shows both again.
        click(header.getChildAt(1)); // play
        idleFor(200);
        assertEquals(View.GONE, header.getChildAt(0).getVisibility());
        click(surface); // stop
        assertEquals(View.VISIBLE, header.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, header.getChildAt(1).getVisibility());

        click(preview.findViewById(R.id.preview_submit));
        waitFor("the apply", preview::isFinishing);
        // After the video submit, the preview finishes with result code 1.
        assertEquals(1, shadowOf(preview).getResultCode());
        assertEquals(2, listed(id).getMedia_type());

        // Back from the background the surface has a new player and the old one is let go; a
        // refused submit (one apply per reward) leaves the video playable.
        PreviewActivity again = launch(PreviewActivity.class, preview.getIntent());
        surface = (SurfaceView) ((ViewGroup) again.findViewById(R.id.preview_surface_parent)).getChildAt(0);
        header = (ViewGroup) again.findViewById(R.id.preview_header_parent);
        surfaceCreated(surface);
        // Keeps the first player so that, after the surface is destroyed and recreated, the test
        // can check it was released (END) and replaced.
        MediaPlayer gone = ReflectionHelpers.getField(again, "mediaPlayer");
        again.surfaceDestroyed(shadowOf(surface).getFakeSurfaceHolder());
        surfaceCreated(surface);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(gone).getState());
        MediaPlayer player = ReflectionHelpers.getField(again, "mediaPlayer");
        // Invalid state changes then behave as on a device, not as under the shadow's default
        // behaviour.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a phone's
        click(header.getChildAt(1)); // play
        click(again.findViewById(R.id.preview_submit));
        waitFor("the refusal", () -> "您已经申请过这个红包".equals(ShadowToast.getTextOfLatestToast()));
        click(surface); // stop
        click(header.getChildAt(1)); // play
        // After the refused submit, stop and then play must leave the new player in STARTED.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    @Test
    public void leavingReshootingAndAbandoningBringTheMapBack() throws Exception {
        Activity recorder = openRecorder("7", 7200);
        View card = main.findViewById(R.id.main_map_hint_layout), bar = main.findViewById(R.id.main_bottom_layout);
        // These views are hidden as the card tap would hide them; coming back from the recorder
        // must show both again.
        card.setVisibility(View.GONE); // as the card tap leaves them
        bar.setVisibility(View.GONE);
        recorder.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertNull(mapAnswers(recorder));
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(View.VISIBLE, bar.getVisibility());

        recorder = openRecorder("7", 7200);
        click(recorder.findViewById(R.id.video_recorder_photo));
        Activity preview = mapAnswers(recorder);
        click(preview.findViewById(R.id.preview_shot));
        // Result code 6 means reshoot: the map reopens the recorder with the same reward id,
        // manifesto and price.
        assertEquals(6, shadowOf(preview).getResultCode());
        recorder = mapAnswers(preview);
        assertTrue(recorder instanceof VideoRecorderActivity);
        assertEquals("7", recorder.getIntent().getStringExtra("reward_id"));
        assertEquals("来拍西湖", recorder.getIntent().getStringExtra("reward_content_manifesto"));
        assertEquals(5f, recorder.getIntent().getFloatExtra("reward_content_price", 0), 0);

        click(recorder.findViewById(R.id.video_recorder_photo));
        preview = mapAnswers(recorder);
        card.setVisibility(View.GONE);
        click(preview.findViewById(R.id.preview_cancel));
        // Cancelling only asks for confirmation; the preview finishes, with result code 2, after
        // the positive button.
        AlertDialog confirm = (AlertDialog) latestDialog();
        assertFalse(preview.isFinishing());
        click(confirm.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(2, shadowOf(preview).getResultCode());
        assertNull(mapAnswers(preview));
        assertEquals(View.VISIBLE, card.getVisibility());
    }

    @Test
    public void tooShortRecordingAndRunningOutOfTime() throws Exception {
        // A 5 second deadline lets the recorder run out of time within the test.
        Activity recorder = openRecorder("7", 5);
        click(recorder.findViewById(R.id.video_recorder_record));
        idleFor(500);
        // Stopped after 500 ms, the recording is too short: a toast is shown and the recorder
        // stays open.
        click(recorder.findViewById(R.id.video_recorder_record));
        assertEquals("录制时间太短，请重新录制", ShadowToast.getTextOfLatestToast());
        assertFalse(recorder.isFinishing());
        // 5000 ms more passes the deadline: the recorder shows the expiry toast, cancels and
        // finishes.
        idleFor(5000);
        assertEquals("很遗憾红包过期了", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(recorder).getResultCode());
        assertTrue(recorder.isFinishing());

        Intent intent = new Intent(main, PreviewActivity.class);
        intent.putExtra("preview_flag", 1);
        intent.putExtra("localHeaderPath", jpeg().getPath());
        intent.putExtra("reward_dead_line", System.currentTimeMillis() / 1000 + 3);
        ActivityController<PreviewActivity> left = Robolectric.buildActivity(PreviewActivity.class, intent).setup();
        Activity preview = launch(PreviewActivity.class, intent);
        // Two previews share a 3 s deadline, and one is destroyed first. After 3.5 s exactly one
        // toast must appear, so the destroyed preview's timer must stop with it.
        left.pause().stop().destroy(); // a preview the user has left says nothing at the deadline
        // Clears earlier toasts so the count below covers only the deadline.
        ShadowToast.reset();
        idleFor(3500);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("很遗憾红包过期了", ShadowToast.getTextOfLatestToast());
        assertTrue(preview.isFinishing());
    }

    /** The map tab with a location fix, opening the recorder as its card tap does. */
    private Activity openRecorder(String rewardId, long secondsLeft) throws Exception {
        if (main == null) {
            main = launch(MainActivity.class, null);
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(LAT);
            fix.setLongitude(LON);
            fix.setTime(System.currentTimeMillis());
            // Gives the map a GPS fix at LAT/LON; the idle time lets it be delivered.
            shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
            idleFor(100);
        }
        Intent intent = new Intent(main, VideoRecorderActivity.class);
        intent.putExtra("reward_id", rewardId);
        intent.putExtra("reward_content_manifesto", "来拍西湖");
        intent.putExtra("reward_content_price", 5f);
        intent.putExtra("reward_content_avatar", "");
        // The deadline is in epoch seconds: the current time divided by 1000, plus secondsLeft.
        intent.putExtra("reward_dead_line", System.currentTimeMillis() / 1000 + secondsLeft);
        // Starting from the map fragment with request code 3 follows the card tap's path, so the
        // result is routed back to the fragment.
        main.getSupportFragmentManager().findFragmentByTag("TreasureMapFragment").startActivityForResult(intent, 3);
        return followStarted(main);
    }

    /** Hands a closed screen's result to the map, and follows the screen the map opens (or null). */
    private Activity mapAnswers(Activity closed) throws Exception {
        // Results are not delivered on their own in these tests. This passes the closed activity's
        // result code and intent to main, and followStarted returns whatever main starts next, or
        // null.
        shadowOf(main).receiveResult(closed.getIntent(), shadowOf(closed).getResultCode(), shadowOf(closed).getResultIntent());
        return followStarted(main);
    }
}

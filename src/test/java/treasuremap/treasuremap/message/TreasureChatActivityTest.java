/*
 * Exercises the chat screen between a reward's owner and the applicant the owner passed. It covers
 * text and picture messages, a camera shot that survives activity recreation, paging older
 * messages by pulling, and previewing a video application. Each test builds users, a reward, an
 * application and a pass through MessageTestCase. openChat then starts the app, opens the messages
 * tab and taps the chat row. messages reads rows from index 2 on, and pick drives the picture
 * dialog and returns the intent started for a result. MediaScanner is installed at the media
 * authority so the camera option gets a content Uri back and records the file path it was asked
 * about.
 */
package treasuremap.treasuremap.message;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.login.bean.User;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.message.adapter.ImageActivity;
import treasuremap.treasuremap.rewards.SelectPrewiewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The chat between a reward's owner and the applicant the owner passed. */
@RunWith(RobolectricTestRunner.class)
public class TreasureChatActivityTest extends MessageTestCase {

    /** The phone's media scanner, which Android asks to turn the camera's file Uri into a content Uri. */
    public static class MediaScanner extends ContentProvider {
        /**
         * The field is static so the test can read the path after the chat's call. It keeps the
         * last value across tests run in the same process.
         */
        static String scanned;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is the file path the chat asks about; the test later writes bytes there as a
            // camera would.
            scanned = arg;
            Bundle out = new Bundle();
            // The same content Uri comes back for every call, whatever the method or argument.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        /**
         * The remaining overrides are what ContentProvider requires; they store nothing and return
         * null or 0.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String s, String[] a) {
            return 0;
        }
    }

    /** The chat the user opens from the messages tab, whose only row it is. */
    private static TreasureChatActivity openChat() throws Exception {
        MainActivity main = openMain();
        waitFor("the chat login", () -> Constants.isEasemobLogin);
        click(main.findViewById(R.id.main_bottom_message_layout));
        final ListView list = (ListView) main.findViewById(R.id.message_list_view);
        // Two rows means row 0 plus the single chat, which is why position 1 is tapped.
        waitFor("the list", () -> list.getAdapter().getCount() == 2);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        return (TreasureChatActivity) followStarted(main);
    }

    /** The messages shown, one "nickname|text" a line (the reward card is row 1). */
    private static String messages(ListView list) {
        StringBuilder all = new StringBuilder();
        // Starting at 2 skips row 0 and the reward card at row 1.
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            all.append(text(row, R.id.item_chat_content_nickname)).append('|')
                    .append(text(row, R.id.item_chat_content_content)).append('\n');
        }
        return all.toString();
    }

    /** Taps the picture button and the dialog's option; returns the picker the chat starts. */
    private static Intent pick(Activity chat, int option) {
        click(chat.findViewById(R.id.chat_bottom_more));
        AlertDialog dialog = (AlertDialog) latestDialog();
        // Option 0 is the camera and option 1 the album, as the intent actions asserted in the
        // tests show.
        dialog.getListView().performItemClick(null, option, option);
        // Idling the main looper runs the work the click posted before the started activity is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The picker is started for a result, so it is read from the for-result queue, and its
        // intent is what receiveResult later needs.
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // as the README's start command draws
    public void theOwnerChatsWithTheApplicantInTextAndPictures() throws Exception {
        User ann = user("13910000001", "Ann");
        User oscar = user("13910000002", "Oscar");
        String reward = reward(oscar, 6, "behind the tree");
        String apply = apply(ann, reward);
        pass(oscar, reward, apply);
        write(ann, oscar, "thanks!");

        final TreasureChatActivity chat = openChat();
        View screen = chat.getWindow().getDecorView();
        assertEquals("Ann", text(screen, R.id.chat_nickname));
        final ListView list = (ListView) chat.findViewById(R.id.chat_content_listview);
        // The reward card is built through getView at row 1.
        View card = list.getAdapter().getView(1, null, list);
        assertEquals("6.00", text(card, R.id.item_chat_reward_price));
        assertEquals("behind the tree", text(card, R.id.item_chat_reward_manifesto));
        assertEquals("Ann", text(card, R.id.item_chat_reward_my_nickname));
        assertEquals("Ann|thanks!\n", messages(list));
        // the applicant's photo, downloaded into the cache, opens full size
        final View photo = chat.findViewById(R.id.item_chat_reward_apply_img);
        waitFor("the applicant's photo", photo::hasOnClickListeners);
        click(photo);
        Intent full = shadowOf(chat).getNextStartedActivity();
        // The cached file name joins the reward id and the apply id with an underscore.
        assertTrue(full.getStringExtra("img_url").endsWith("/" + reward + "_" + apply + ".jpg"));
        final ImageActivity image = (ImageActivity) launch(ImageActivity.class, full);
        waitFor("the full picture", () -> image.findViewById(R.id.image_activity_progress).getVisibility() == View.GONE);

        EditText edit = (EditText) chat.findViewById(R.id.chat_send_edit);
        edit.setText("see you");
        click(chat.findViewById(R.id.chat_bottom_more));
        edit.setText("at six");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // The send action empties the field.
        assertEquals("", edit.getText().toString());
        write(ann, oscar, "ok");
        waitFor("Ann's answer", () -> messages(list).endsWith("|ok\n"));
        // Both typed texts appear as sent, with an empty nickname on the user's own rows, followed
        // by the applicant's reply. So "see you" left the field although the field was overwritten
        // before the send action.
        assertEquals("Ann|thanks!\n|see you\n|at six\nAnn|ok\n", messages(list));

        // a photo from the camera, written where the chat asked for it
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        // Before starting the capture intent, the chat calls the provider with a file path, which
        // is saved in scanned.
        Intent camera = pick(chat, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(MediaScanner.scanned);
        // Bytes are written after the intent starts and before the result, as the camera would.
        // The result carries no data, so the chat has to use the path it chose.
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        shadowOf(chat).receiveResult(camera, Activity.RESULT_OK, null);
        // a picture from the album
        File picture = File.createTempFile("album", ".jpg");
        Intent album = pick(chat, 1);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The album result carries the picture's file Uri as its data.
        shadowOf(chat).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // last is the album picture and last - 1 the camera shot, in the order they were sent.
        int last = list.getAdapter().getCount() - 1;
        View sent = list.getAdapter().getView(last, null, list);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.item_chat_content_img).getVisibility());
        click(sent.findViewById(R.id.item_chat_content_img));
        assertEquals(picture.getAbsolutePath(), shadowOf(chat).getNextStartedActivity().getStringExtra("img_url"));
        click(list.getAdapter().getView(last - 1, null, list).findViewById(R.id.item_chat_content_img));
        assertEquals(shot.getAbsolutePath(), shadowOf(chat).getNextStartedActivity().getStringExtra("img_url"));
        // and one from Ann
        File hers = File.createTempFile("hers", ".jpg");
        send(ann, oscar, EMMessage.Type.IMAGE, new ImageMessageBody(hers));
        // The received picture adds one row after last, so the count becomes last + 2.
        waitFor("Ann's picture", () -> list.getAdapter().getCount() == last + 2);
        click(list.getAdapter().getView(last + 1, null, list).findViewById(R.id.item_chat_content_img));
        // A received picture's img_url is the file Uri string, unlike sent pictures, which give a
        // plain path.
        assertEquals(Uri.fromFile(hers).toString(), shadowOf(chat).getNextStartedActivity().getStringExtra("img_url"));
    }

    @Test
    public void aPhotoTakenWhileTheSystemRecreatedTheChatIsSent() throws Exception {
        User ann = user("13910000031", "Ann");
        User oscar = user("13910000032", "Oscar");
        String reward = reward(oscar, 6, "behind the tree");
        pass(oscar, reward, apply(ann, reward));
        ActivityController<TreasureChatActivity> chat =
                Robolectric.buildActivity(TreasureChatActivity.class, openChat().getIntent()).setup();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        Intent camera = pick(chat.get(), 0);
        File shot = new File(MediaScanner.scanned);
        Files.write(shot.toPath(), new byte[]{1, 2, 3});
        // The result goes to the new instance from chat.get(), so the camera path has to be kept
        // across recreation for the shot to be sent.
        chat.recreate(); // the system let the chat go while the camera was open
        shadowOf(chat.get()).receiveResult(camera, Activity.RESULT_OK, null);
        ListView list = (ListView) chat.get().findViewById(R.id.chat_content_listview);
        View sent = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        click(sent.findViewById(R.id.item_chat_content_img));
        assertEquals(shot.getAbsolutePath(), shadowOf(chat.get()).getNextStartedActivity().getStringExtra("img_url"));
    }

    @Test
    public void olderMessagesLoadTenAtATimeThenNoMore() throws Exception {
        User ann = user("13910000011", "Ann");
        User oscar = user("13910000012", "Oscar");
        String reward = reward(oscar, 6, "behind the tree");
        pass(oscar, reward, apply(ann, reward));
        // Twenty-five messages, where m1 to m24 have msgTime moved an hour back through reflection
        // and m25 stays current.
        for (int i = 1; i <= 25; i++) {
            EMMessage m = write(ann, oscar, "m" + i);
            if (i < 25) { // written an hour ago
                ReflectionHelpers.setField(m, "msgTime", m.getMsgTime() - 3600 * 1000);
            }
        }
        final TreasureChatActivity chat = openChat();
        final ListView list = (ListView) chat.findViewById(R.id.chat_content_listview);
        // the latest one and ten before it
        assertTrue(messages(list).startsWith("Ann|m15\n"));
        // scrolled back up from the latest, the hour-old ones show their time once
        for (int row : new int[]{12, 2, 3}) {
            View time = list.getAdapter().getView(row, null, list).findViewById(R.id.item_chat_content_time);
            assertEquals("row " + row, row == 3 ? View.GONE : View.VISIBLE, time.getVisibility());
        }
        // Each pull loads up to ten older messages: m5 to m14 first, then the remaining m1 to m4,
        // giving 11 + 10 + 4 = 25.
        pull(list);
        final View spinner = list.findViewById(R.id.list_refresh_progress);
        // The spinner must be hidden before the next pull, so each pull starts after the previous
        // refresh ended.
        waitFor("ten more", () -> messages(list).startsWith("Ann|m5\n") && spinner.getVisibility() == View.GONE);
        pull(list);
        waitFor("the first five", () -> messages(list).startsWith("Ann|m1\n") && spinner.getVisibility() == View.GONE);
        // The 2 subtracted stands for row 0 and the reward card.
        assertEquals(25, list.getAdapter().getCount() - 2);
        pull(list);
        waitFor("the end", () -> "没有更多记录了".equals(ShadowToast.getTextOfLatestToast()));
        // The pull that finds nothing more leaves the count at 25.
        assertEquals(25, list.getAdapter().getCount() - 2);
    }

    @Test
    public void aVideoApplicationIsDownloadedOnceAndPreviewed() throws Exception {
        User ann = user("13910000021", "Ann");
        User oscar = user("13910000022", "Oscar");
        String reward = reward(oscar, 6, "behind the tree");
        final String apply = apply(ann, reward, 2);
        pass(oscar, reward, apply);
        TreasureChatActivity chat = openChat();
        // The same checks run twice, and the second launch reuses the first chat's intent.
        for (int visit = 0; visit < 2; visit++) {
            assertEquals(View.VISIBLE, chat.findViewById(R.id.video_play).getVisibility());
            final View frame = chat.findViewById(R.id.item_chat_reward_apply_img);
            waitFor("the video's first frame", frame::hasOnClickListeners);
            click(frame);
            Intent preview = shadowOf(chat).getNextStartedActivity();
            assertEquals(SelectPrewiewActivity.class.getName(), preview.getComponent().getClassName());
            // The preview gets the cached video, named with the apply id and ".mp4".
            assertTrue(preview.getStringExtra("media_url").endsWith("_" + apply + ".mp4"));
            // the server lets each viewer fetch it once: the second visit shows the kept file
            chat = launch(TreasureChatActivity.class, chat.getIntent());
        }
    }
}

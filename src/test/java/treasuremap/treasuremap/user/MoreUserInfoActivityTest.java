/*
 * Drives the profile editing screen end to end under Robolectric: each test signs in, opens the
 * profile from the user tab through openProfile, edits fields or the avatar, saves, and then
 * checks Constants.userInfo, the saved preferences or the server. Avatar tests hand the screen a
 * picked file or a camera output file through receiveResult, while the controller kept in profile
 * pauses, stops or recreates that same screen around the result. MediaScanner answers the media
 * provider call that building the camera intent makes, and contents turns tag lists into plain
 * strings so they can be compared with expected lists.
 */
package treasuremap.treasuremap.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.login.bean.Tag;
import treasuremap.treasuremap.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreUserInfoActivityTest extends UserTabCase {

    /**
     * Controller of the profile screen opened last; only openProfile sets it, so every test calls
     * that first and then drives this instance's lifecycle through it.
     */
    private ActivityController<MoreUserInfoActivity> profile;

    /** Opens the signed-in user's full profile from the user tab, in edit mode. */
    private MoreUserInfoActivity openProfile() throws Exception {
        MainActivity main = openUserTab();
        click(main.findViewById(R.id.user_info_to_edit));
        // Builds the profile from the intent the user tab actually started, so whatever extras the
        // tab passes reach the screen as they would on a device.
        profile = Robolectric.buildActivity(MoreUserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        MoreUserInfoActivity more = profile.get();
        // Edit mode is switched on here because every caller types, picks or saves right after.
        click(more.findViewById(R.id.more_edit_user_edit_mode));
        return more;
    }

    @Test
    public void profileIsEditedWithAvatarAndSaved() throws Exception {
        signIn("13800000011");
        MoreUserInfoActivity more = openProfile();
        // The avatar tap offers a choice list, and the album item must start a content-picking
        // request for a result.
        click(more.findViewById(R.id.edit_more_user_avatar));
        chooseItem("相册");
        ShadowActivity.IntentForResult pick = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // Writes a few bytes into a file under the app cache, which the pick result then points
        // to.
        File photo = new File(TreasureApplication.getInstance().getCacheDir("/picked"), "me.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        // The result is delivered while the screen is paused and is followed by resume, the order
        // Android uses when a result comes back.
        profile.pause();
        shadowOf(more).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        profile.resume();

        type(more, R.id.edit_more_user_nickname, "小明");
        type(more, R.id.edit_more_user_signature, "你好");
        type(more, R.id.edit_more_user_jobs, "厨师");
        click(more.findViewById(R.id.edit_more_user_birthday_layout));
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // Months count from zero here, so 1990, 0, 5 is January 5, which the screen shows as
        // 1990-1-5 without zero padding.
        picker.updateDate(1990, 0, 5);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1990-1-5", ((TextView) more.findViewById(R.id.edit_more_user_birthday)).getText().toString());
        click(more.findViewById(R.id.edit_more_user_income_layout));
        chooseItem("10000-20000");
        click(more.findViewById(R.id.edit_more_user_add_tags));
        confirmDialog("爱旅行");
        click(more.findViewById(R.id.more_edit_user_save));
        // The screen finishes after the save is answered, so the assertions wait for that first.
        waitFor("the saved profile", more::isFinishing);

        assertEquals("小明", Constants.userInfo.getNickname());
        assertEquals("厨师", Constants.userInfo.getJob());
        assertEquals("1990-1-5", Constants.userInfo.getBirthday());
        // The income bracket chosen above is stored as code 4, and the screen reopened below turns
        // that code back into its text.
        assertEquals(4, Constants.userInfo.getIncome());
        assertEquals(Arrays.asList("爱旅行"), contents(Constants.userInfo.getTags()));
        // Only the upload prefix is checked, so the rest of the returned avatar name is not pinned
        // down.
        assertTrue(Constants.userInfo.getAvatar().startsWith("http://m.sample-host.example/uploads/avatar_"));
        // The user saved in preferences must match too, not just the in-memory copy.
        assertEquals("小明", TreasureApplication.getInstance().preferences.getUserContent().getNickname());

        // Opened again, the stored income code shows its bracket.
        MoreUserInfoActivity again = Robolectric.buildActivity(MoreUserInfoActivity.class).setup().get();
        assertEquals("10000-20000", ((TextView) again.findViewById(R.id.edit_more_user_income)).getText().toString());
    }

    @Test
    public void tagsShowOnceAndEveryTagChangeReachesTheServer() throws Exception {
        signIn("13800000012");
        // Puts three tags on the server account before the screen opens, so they load as existing
        // tags.
        updateOnServer("user_info[tags_attributes][0][content]", "A", "user_info[tags_attributes][1][content]", "B",
                "user_info[tags_attributes][2][content]", "C");
        MoreUserInfoActivity more = openProfile();
        ViewGroup tags = (ViewGroup) more.findViewById(R.id.edit_more_user_tags_layout);
        // Three children show that each loaded tag appears once.
        assertEquals(3, tags.getChildCount());

        // Existing tag A is edited to A2 and existing tag B deleted, and both changes must be
        // sent; D, E and F are then added and F removed again.
        click(tags.getChildAt(0));
        chooseItem("编辑");
        confirmDialog("A2");
        click(tags.getChildAt(1));
        chooseItem("删除");
        confirmDialog(null);
        for (String added : new String[]{"D", "E", "F"}) {
            click(more.findViewById(R.id.edit_more_user_add_tags));
            confirmDialog(added);
        }
        click(tags.getChildAt(tags.getChildCount() - 1)); // F, new: deleting it sends nothing
        confirmDialog(null);
        // A2, C, D and E remain: 3 loaded, minus 1 deleted, plus 3 added, minus 1 removed.
        assertEquals(4, tags.getChildCount());

        click(more.findViewById(R.id.more_edit_user_save));
        waitFor("the saved profile", more::isFinishing);
        // The user held after saving has the same four tags, in screen order.
        assertEquals(Arrays.asList("A2", "C", "D", "E"), contents(Constants.userInfo.getTags()));
    }

    @Test
    public void cameraPhotoBecomesTheAvatar() throws Exception {
        signIn("13800000014");
        MoreUserInfoActivity more = openProfile();
        // The media provider is registered before the capture intent is built, since building it
        // calls that provider.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(more.findViewById(R.id.edit_more_user_avatar));
        chooseItem("拍照");
        ShadowActivity.IntentForResult shot = shadowOf(more).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The screen names its own output file in the capture intent, and the test writes into
        // that path.
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) { // as the camera writes it
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 4, 5, 6});
        }
        profile.pause();
        // The camera's result carries no data, so the screen has to read the file it named in the
        // request.
        shadowOf(more).receiveResult(shot.intent, Activity.RESULT_OK, null);
        profile.resume();
        click(more.findViewById(R.id.more_edit_user_save));
        waitFor("the saved profile", more::isFinishing);
        assertTrue(Constants.userInfo.getAvatar().startsWith("http://m.sample-host.example/uploads/avatar_"));
    }

    @Test
    public void whatWasTypedStaysWhenAnAlbumAvatarIsPicked() throws Exception {
        signIn("13800000015");
        MoreUserInfoActivity more = openProfile();
        type(more, R.id.edit_more_user_nickname, "小红");
        click(more.findViewById(R.id.edit_more_user_add_tags));
        confirmDialog("爱读书");
        click(more.findViewById(R.id.edit_more_user_avatar));
        chooseItem("相册");
        ShadowActivity.IntentForResult pick = shadowOf(more).getNextStartedActivityForResult();
        File photo = new File(TreasureApplication.getInstance().getCacheDir("/picked"), "her.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 7});
        }
        // Here the screen is also stopped while the album is open, so the typed nickname and the
        // added tag must survive a stop and restart.
        profile.pause().stop();
        shadowOf(more).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        profile.start().resume();
        assertEquals("小红", ((TextView) more.findViewById(R.id.edit_more_user_nickname)).getText().toString());
        // One child: the tag added before picking, shown once after the restart.
        assertEquals(1, ((ViewGroup) more.findViewById(R.id.edit_more_user_tags_layout)).getChildCount());
        click(more.findViewById(R.id.more_edit_user_save));
        waitFor("the saved profile", more::isFinishing);
        assertEquals("小红", Constants.userInfo.getNickname());
    }

    @Test
    public void cameraPhotoBecomesTheAvatarAfterTheScreenWasRecreated() throws Exception {
        signIn("13800000016");
        openProfile();
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(profile.get().findViewById(R.id.edit_more_user_avatar));
        chooseItem("拍照");
        ShadowActivity.IntentForResult shot = shadowOf(profile.get()).getNextStartedActivityForResult();
        Uri output = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 8});
        }
        profile.recreate(); // e.g. the camera took the memory
        MoreUserInfoActivity more = profile.get();
        // The result is delivered straight to the new instance, which never started the capture
        // itself, so the output path chosen by the old instance has to carry over.
        shadowOf(more).callOnActivityResult(1, Activity.RESULT_OK, null);
        // The recreated screen is put into edit mode again before saving.
        click(more.findViewById(R.id.more_edit_user_edit_mode));
        click(more.findViewById(R.id.more_edit_user_save));
        waitFor("the saved profile", more::isFinishing);
        assertTrue(Constants.userInfo.getAvatar().startsWith("http://m.sample-host.example/uploads/avatar_"));
    }

    @Test
    public void futureBirthdayBadTagsAndServerRefusalAreShown() throws Exception {
        signIn("13800000013");
        MoreUserInfoActivity more = openProfile();
        TextView birthday = (TextView) more.findViewById(R.id.edit_more_user_birthday);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        click(more.findViewById(R.id.edit_more_user_birthday_layout));
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        // Calendar months are zero-based like the picker's, so tomorrow's fields pass straight
        // through.
        picker.updateDate(tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH), tomorrow.get(Calendar.DATE));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("不能超过今天", ShadowToast.getTextOfLatestToast());
        // The rejected date leaves the birthday field empty.
        assertEquals("", birthday.getText().toString());

        ViewGroup tags = (ViewGroup) more.findViewById(R.id.edit_more_user_tags_layout);
        click(more.findViewById(R.id.edit_more_user_add_tags));
        // Five characters exceed the four-character limit; the blank entry of two spaces is
        // refused as empty, so no tag is added.
        confirmDialog("12345");
        assertEquals("标签不能超过4个字", ShadowToast.getTextOfLatestToast());
        click(more.findViewById(R.id.edit_more_user_add_tags));
        confirmDialog("  ");
        assertEquals("标签不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tags.getChildCount());

        // A 21-character nickname is sent on save and refused by the server.
        type(more, R.id.edit_more_user_nickname, "一二三四五六七八九十一二三四五六七八九十一");
        click(more.findViewById(R.id.more_edit_user_save));
        waitFor("the refusal", () -> "昵称太长".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open and the stored birthday is still empty.
        assertFalse(more.isFinishing());
        assertEquals("", Constants.userInfo.getBirthday());
    }

    /**
     * The phone's media provider, as far as Android's camera intent uses it: it scans the output
     * file the app names (Intent.migrateExtraStreamToClipData) and answers with its Uri.
     */
    public static class MediaScanner extends ContentProvider {
        /**
         * Answers any call by returning EXTRA_STREAM as a file Uri for the path in arg; the method
         * name is not checked.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * Returning true marks the provider as loaded; the other operations answer with null or 0.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Keeps list order, so assertions compare tag order as well as content.
     */
    private static List<String> contents(List<Tag> tags) {
        List<String> list = new ArrayList<String>();
        for (Tag t : tags) list.add(t.getContent());
        return list;
    }
}

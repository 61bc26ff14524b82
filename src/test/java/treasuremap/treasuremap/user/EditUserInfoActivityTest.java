/*
 * Tests the profile screen a new user must complete. It is reached from login in the main screen
 * or opened directly with edit_type 1. The tests check the nickname length limit, the order of the
 * form checks, the date picker, the album and camera avatar sources, and a camera result arriving
 * after the screen is recreated. They also check the saved fields, the chat login after saving,
 * and the WeChat offer that links a WeChat account to the just-created user. Saving uploads the
 * avatar to the test server and stores the profile in Constants.userInfo and in preferences.
 */
package treasuremap.treasuremap.user;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.tencent.mm.sdk.constants.ConstantsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.login.LoginActivityTest;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.map.MapTabTest;
import treasuremap.treasuremap.wxapi.WXEntryActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The new-user profile that follows a first login. */
@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest extends AppTestCase {

    /**
     * Opens the birthday picker, sets a date with a zero-based month, and confirms with the
     * positive button.
     */
    private static void pickDate(Activity edit, int year, int month, int day) {
        click(edit.findViewById(R.id.edit_user_info_birthday));
        DatePickerDialog picker = (DatePickerDialog) latestDialog();
        picker.updateDate(year, month, day);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    @Test
    public void aSavedNewUserProfileGoesOnToTheChatLogin() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        click(main.findViewById(R.id.main_bottom_user));
        // Logging in with a new number leads from the main screen to the profile screen, which the
        // callback then fills in.
        MapTabTest.logInFrom(main, "13800000002");
        MapTabTest.answer(main, EditUserInfoActivity.class, edit -> {
            type(edit, R.id.edit_user_info_nickname, "只用微信的阿杰"); // 14 counted: trimmed to 12
            assertEquals("只用微信的阿", ((TextView) edit.findViewById(R.id.edit_user_info_nickname)).getText().toString());
            // The birthday text is typed straight in here, bypassing the picker.
            type(edit, R.id.edit_user_info_birthday_text, "1990-3-7");
            click(edit.findViewById(R.id.edit_user_info_submit));
            waitFor("the saved profile", edit::isFinishing);
        });
        // Saving the profile is what triggers the chat login for the new user.
        waitFor("the chat login", () -> Constants.isEasemobLogin);
    }

    @Test
    public void aNewUserSendsNicknameSexBirthdayAndAnAlbumAvatar() throws Exception {
        signIn("13800000002");
        Intent intent = new Intent(TreasureApplication.getInstance(), EditUserInfoActivity.class).putExtra("edit_type", 1);
        final EditUserInfoActivity edit = launch(EditUserInfoActivity.class, intent);
        // With edit_type 1 the back button is hidden, so a new user cannot leave without saving.
        assertEquals(View.INVISIBLE, edit.findViewById(R.id.edit_user_info_back).getVisibility());
        // The screen opens with an offer to link WeChat; cancelling keeps the phone account alone.
        Dialog wechatOffer = latestDialog();
        click(wechatOffer.findViewById(R.id.dialog_hint_cancel));
        assertTrue(!wechatOffer.isShowing());

        // The checks run in order: nickname first, then a chosen birthday, then a date not after
        // today.
        click(edit.findViewById(R.id.edit_user_info_submit));
        assertEquals("用户昵称不符合规范", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edit_user_info_nickname, "Alice");
        click(edit.findViewById(R.id.edit_user_info_submit));
        assertEquals("请选择生日日期", ShadowToast.getTextOfLatestToast());
        // January 1 of next year is always in the future.
        pickDate(edit, Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        assertEquals("不能超过今天", ShadowToast.getTextOfLatestToast());
        pickDate(edit, 1990, 2, 7);
        // Month 2 is March in the picker, so the text reads 1990-3-7 without zero padding.
        assertEquals("1990-3-7", ((TextView) edit.findViewById(R.id.edit_user_info_birthday_text)).getText().toString());
        click(edit.findViewById(R.id.edit_user_info_sex_male));

        click(edit.findViewById(R.id.edit_user_info_avatar));
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 1, 1);
        // The menu starts the album intent asynchronously, so the looper runs briefly first.
        idleFor(100);
        ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, album.intent.getAction());
        // A real 8x8 JPEG on external storage is returned as the album's result, so the upload has
        // an image to send.
        File picked = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
        picked.getParentFile().mkdirs();
        try (FileOutputStream photo = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        click(edit.findViewById(R.id.edit_user_info_submit));
        waitFor("the saved profile", edit::isFinishing);
        // The screen finishes with result code 2, and the saved fields reach both the cached user
        // and the stored preferences; male is sex 1.
        assertEquals(2, shadowOf(edit).getResultCode());
        assertEquals("Alice", Constants.userInfo.getNickname());
        assertEquals(1, Constants.userInfo.getSex());
        assertEquals("1990-3-7", Constants.userInfo.getBirthday());
        assertTrue(Constants.userInfo.getAvatar().startsWith("http://m.sample-host.example/uploads/"));
        assertEquals("Alice", TreasureApplication.getInstance().preferences.getUserContent().getNickname());
    }

    @Test
    public void aCameraAvatarIsSentAfterTheScreenWasRecreated() throws Exception {
        signIn("13800000017");
        Intent intent = new Intent(TreasureApplication.getInstance(), EditUserInfoActivity.class).putExtra("edit_type", 1);
        ActivityController<EditUserInfoActivity> edit = Robolectric.buildActivity(EditUserInfoActivity.class, intent).setup();
        type(edit.get(), R.id.edit_user_info_nickname, "Alice");
        // The camera flow inserts into the media store, so a content provider is registered under
        // its authority.
        Robolectric.setupContentProvider(MoreUserInfoActivityTest.MediaScanner.class, MediaStore.AUTHORITY);
        click(edit.get().findViewById(R.id.edit_user_info_avatar));
        ((AlertDialog) latestDialog()).getListView().performItemClick(null, 0, 0);
        idleFor(100);
        // The camera intent names the output file; the test writes bytes beginning with the JPEG
        // start marker there.
        Uri output = shadowOf(edit.get()).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream photo = new FileOutputStream(output.getPath())) {
            photo.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 9});
        }
        edit.recreate(); // e.g. the camera took the memory
        // The result arrives with request code 1 and no data, so the recreated screen must have
        // kept the output path to upload the photo.
        shadowOf(edit.get()).callOnActivityResult(1, Activity.RESULT_OK, null);
        pickDate(edit.get(), 1990, 2, 7);
        click(edit.get().findViewById(R.id.edit_user_info_submit));
        waitFor("the saved profile", edit.get()::isFinishing);
        assertTrue(Constants.userInfo.getAvatar().startsWith("http://m.sample-host.example/uploads/"));
    }

    @Test
    public void theWeChatOfferLinksWeChatToTheNewUser() throws Exception {
        LoginActivityTest.installWeChat(553779201);
        // The map is opened through MapTabTest; its id is the id of the profile user before the
        // WeChat link.
        MainActivity main = MapTabTest.openMap(0); // logged out: the map's list asks with an empty token
        click(main.findViewById(R.id.main_bottom_user));
        MapTabTest.logInFrom(main, "13800000012");
        String id = Constants.userInfo.getId();
        // The profile screen is built from the intent the main screen started for result, so it
        // gets the same extras as in the app.
        ActivityController<EditUserInfoActivity> edit = Robolectric.buildActivity(EditUserInfoActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        // Agreeing to the offer sends an authorisation request to WeChat.
        click(latestDialog().findViewById(R.id.dialog_hint_agree));
        waitFor("the request to WeChat", () -> { // the map's answer to the empty token may open login first
            Intent next = shadowOf(edit.get()).getNextStartedActivity();
            return next != null && ConstantsAPI.ACTION_SEND_REQ.equals(next.getAction());
        });
        // WeChat's reply, error code 0 with a code, reaches the app through its entry activity.
        launch(WXEntryActivity.class, LoginActivityTest.wechatReply(0, "wx-code-3"));
        // The reply is handled when the profile screen resumes; a new user object with the same id
        // and phone shows that WeChat was linked to this user rather than creating another.
        final Object before = Constants.userInfo;
        edit.pause().resume();
        waitFor("the joint login", () -> Constants.userInfo != before);
        assertEquals(id, Constants.userInfo.getId());
        assertEquals("13800000012", Constants.userInfo.getPhone());
    }
}

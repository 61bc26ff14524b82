/*
 * Tests how pushes reach the user, on top of MessageTestCase's helpers. An apply pushed to a
 * reward's owner shows a badge and a new system row. Opening a notification, or the push service's
 * opened broadcast, leads to the screen the push's fields call for. opened() ties each case
 * together: it runs the main looper, expects MainActivity to have been started, launches it with
 * that intent and returns the next screen MainActivity started, or null. The tests drain the
 * application's started queue before tapping a notification, so opened() sees only what that tap
 * starts.
 */
package treasuremap.treasuremap.main;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.login.bean.User;
import treasuremap.treasuremap.message.MessageAbandonActivity;
import treasuremap.treasuremap.message.MessageTestCase;
import treasuremap.treasuremap.message.view.MyListView;
import treasuremap.treasuremap.rewards.MyRewardSelectActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest extends MessageTestCase {

    @Test
    public void anApplyIsPushedToTheOwnerWhoseListRefreshesAndWhoseNotificationOpensTheChoice() throws Exception {
        User ann = user("13930000001", "Ann");
        User me = user("13930000002", "Mei");
        String reward = reward(me, 9, "on the roof");
        MainActivity main = openMain();
        waitFor("the chat login", () -> Constants.isEasemobLogin);
        click(main.findViewById(R.id.main_bottom_message_layout));
        final MyListView list = (MyListView) main.findViewById(R.id.message_list_view);
        // There are two rows before the apply; the pushed system message then shows in row 1.
        waitFor("the list", () -> list.getAdapter().getCount() == 2);
        apply(ann, reward);
        TextView badge = (TextView) main.findViewById(R.id.main_message_tips);
        waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("系统消息：您有新的申请", ((TextView) row.findViewById(R.id.item_message_content)).getText().toString());
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // Sending the first notification's content intent plays the user tapping it.
        shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).contentIntent.send();
        Intent select = opened();
        assertEquals(MyRewardSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(reward, select.getStringExtra("select_reward_flagreward_id"));
    }

    @Test
    public void aPassedApplicantsNotificationOpensTheMainScreen() throws Exception {
        User mei = user("13930000021", "Mei");
        User ann = user("13930000022", "Ann"); // signed in on this phone
        String reward = reward(mei, 9, "on the roof");
        // The apply's id goes straight to pass, so the applicant on this phone gets the passed
        // notice.
        pass(mei, reward, apply(ann, reward));
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // Only the passed notice is tapped, picked by its text from the notifications the flow
            // posted.
            if ("恭喜，您的红包申请已通过".equals(n.extras.getString(Notification.EXTRA_TEXT))) n.contentIntent.send();
        }
        // For that notice MainActivity opens no further screen.
        assertNull(opened());
    }

    /** The push service's broadcast for an opened notification; returns the screen the started main screen opens. */
    private static Intent open(String extras) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast inside this app; the extra carries the push's JSON
        // fields.
        app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, extras));
        return opened();
    }

    /** The screen the main screen opens, started by the push receiver on an opened notification. */
    private static Intent opened() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Runs the main looper so the broadcast reaches the receiver before the started activity
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        MainActivity main = launch(MainActivity.class, started);
        // This is null when MainActivity routes to no further screen.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void anOpenedNotificationLandsOnTheRewardOrTheApplication() throws Exception {
        signIn("13930000011");
        // Example: message_type 1, owned, status 2 gives MyRewardSelectActivity with reward id 4
        // and flag 2.
        Intent select = open("{'reward_id':'4','message_type':1,'is_owned':true,'status':2}");
        assertEquals(MyRewardSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals("4", select.getStringExtra("select_reward_flagreward_id"));
        assertEquals(2, select.getIntExtra("select_reward_flagreward_flag", 0));
        // message_type 2, not owned, status 7 gives MessageAbandonActivity; both abandon extras
        // are 7, the second matching the apply_sataus field.
        Intent abandon = open("{'reward_id':'5','message_type':2,'is_owned':false,'status':7,'apply_sataus':7}");
        assertEquals(MessageAbandonActivity.class.getName(), abandon.getComponent().getClassName());
        assertEquals("5", abandon.getStringExtra("reward_id"));
        assertEquals(7, abandon.getIntExtra("abandon_type", 0));
        assertEquals(7, abandon.getIntExtra("abandon_apply_type", 0));
    }
}

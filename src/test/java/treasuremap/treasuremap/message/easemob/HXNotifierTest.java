/*
 * Checks the chat notifier's status bar notification. In the first test Oscar passes Ann's apply,
 * so the main screen logs into chat and lists one conversation; Oscar then writes to Ann, and the
 * notification must show "nickname: text" and open MainActivity. In the second test an image from
 * a sender found nowhere is fed straight to the notifier, which shows a generic label.
 */
package treasuremap.treasuremap.message.easemob;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.login.bean.User;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.message.MessageTestCase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The status bar notification of a new chat message. */
@RunWith(RobolectricTestRunner.class)
public class HXNotifierTest extends MessageTestCase {

    /**
     * Fails unless exactly one notification is posted, then returns it.
     */
    private static Notification shown() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void aMessageWhileTheMainScreenIsShownIsNotified() throws Exception {
        User oscar = user("13920000001", "Oscar");
        User ann = user("13920000002", "Ann");
        String reward = reward(oscar, 6, "behind the tree");
        // Oscar's reward gets Ann's apply and Oscar passes it.
        pass(oscar, reward, apply(ann, reward));
        openMain();
        // The test goes on only once chat is logged in and the messages list holds that one
        // reward.
        waitFor("the chat login and the list", () -> Constants.isEasemobLogin && Constants.messageList.getList().size() == 1);
        // Clearing here lets shown() count only the chat message's notification.
        RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).cancelAll(); // the apply's and the pass's pushes
        write(oscar, ann, "are you there?");
        Notification notification = shown();
        assertEquals("Oscar: are you there?", shadowOf(notification).getContentText().toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void aPictureFromSomeoneNotInTheListIsANewMessage() throws Exception {
        EMMessage picture = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        picture.setFrom("stranger");
        picture.addBody(new ImageMessageBody(new File("p.jpg")));
        // Called directly, with no login and no list entry for "stranger", so the sender has no
        // nickname to show.
        HXSDKHelper.getInstance().getNotifier().onNewMsg(picture);
        assertEquals("新消息: [图片]", shadowOf(shown()).getContentText().toString());
    }
}

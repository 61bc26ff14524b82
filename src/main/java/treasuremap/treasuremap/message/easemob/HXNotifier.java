package treasuremap.treasuremap.message.easemob;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.util.List;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.message.bean.DB_MessageContent;

/**
 * Tells the user about new chat messages with a status bar notification that opens the main
 * screen. All chat messages share one notification, which always shows the latest.
 */
public class HXNotifier {

    private static final int NOTIFY_ID = 0x0365;
    /**
     * Messages closer together than this make no second sound.
     */
    private static final long SOUND_INTERVAL = 1000;

    /**
     * Supplies the notification text for a message instead of the default "nickname: text".
     */
    public interface NotificationInfoProvider {
        String getDisplayedText(EMMessage message);
    }

    private Context appContext;
    private NotificationManager notificationManager;
    private NotificationInfoProvider notificationInfoProvider;
    private long lastNotifyTime;

    public void init(Context context) {
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * null goes back to the default text.
     */
    public void setNotificationInfoProvider(NotificationInfoProvider provider) {
        notificationInfoProvider = provider;
    }

    public synchronized void onNewMsg(EMMessage message) {
        if (appContext == null) {
            return;
        }
        String text = notificationInfoProvider != null
                ? notificationInfoProvider.getDisplayedText(message)
                : senderName(message.getFrom()) + ": " + messageText(message);

        Intent intent = new Intent(appContext, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(appContext.getString(R.string.app_name))
                .setContentText(text)
                .setTicker(text)
                .setWhen(message.getMsgTime())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        long now = System.currentTimeMillis();
        if (now - lastNotifyTime > SOUND_INTERVAL) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        }
        lastNotifyTime = now;
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    private String messageText(EMMessage message) {
        if (message.getType() == EMMessage.Type.TXT) {
            return ((TextMessageBody) message.getBody()).getMessage();
        }
        return "[图片]";
    }

    /**
     * The nickname the reward list knows for a chat user, "新消息" when the list does not have it.
     */
    private String senderName(String easemobName) {
        List<DB_MessageContent> list = Constants.messageList.getList();
        for (int i = 0; i < list.size(); i++) {
            DB_MessageContent item = list.get(i);
            if (easemobName.equals(item.getEasemob_username())) {
                return item.getNickname();
            }
            if (easemobName.equals(item.getAccept_user_easemob_id())) {
                return item.getAccept_user_nickname();
            }
        }
        return "新消息";
    }
}

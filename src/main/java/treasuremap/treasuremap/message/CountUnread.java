package treasuremap.treasuremap.message;

import android.os.Handler;

import com.easemob.chat.EMChatManager;

import java.util.List;

import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.message.bean.DB_MessageContent;

/**
 * Counts what the messages tab badge shows: unread chat messages of the logged-in chat user plus
 * the unread applies of the rewards in Constants.messageList. Run on a worker thread; the total
 * goes to the handler as one message with the given what and the count in arg1.
 */
public class CountUnread implements Runnable {
    private Handler handler;
    private int what;

    public CountUnread(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    @Override
    public void run() {
        int count = EMChatManager.getInstance().getUnreadMsgsCount();
        // The list is replaced, not changed, by each refresh, so this reference stays whole.
        List<DB_MessageContent> list = Constants.messageList.getList();
        for (int i = 0; i < list.size(); i++) {
            count += list.get(i).getUnread_applies_count();
        }
        handler.sendMessage(handler.obtainMessage(what, count, 0));
    }
}

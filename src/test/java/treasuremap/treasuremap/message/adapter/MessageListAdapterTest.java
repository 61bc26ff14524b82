/*
 * Builds a rewards reply of eight rewards that differ in ownership, status and extra fields,
 * parses it with the app's own parser, and checks what the adapter puts in each row: the status
 * label, nickname and content, plus the clock, the tips badge or a running countdown, and the
 * price. It then draws row 0 twice and checks that only the newer view keeps counting down.
 */
package treasuremap.treasuremap.message.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.message.bean.DB_MessageContent;
import treasuremap.treasuremap.tools.TreasureJsonParser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a row of the messages list shows for each reward status. */
@RunWith(RobolectricTestRunner.class)
public class MessageListAdapterTest extends AppTestCase {

    /**
     * Whole seconds since the epoch, set at the start of the test; every time in the reply is
     * relative to it, so the expected clock and countdown texts stay fixed.
     */
    private long now;

    /**
     * pay_at lies 7500 s (2 h 5 min) before now and the deadline 3725 s (1 h 2 min 5 s) after it;
     * `more` is pasted inside the object after the user, so it must start with a comma.
     */
    private String reward(int id, boolean owned, int status, String more) {
        return "{'id':" + id + ",'is_owned':" + owned + ",'status':" + status + ",'price':12.5,'manifesto':'m" + id + "',"
                + "'pay_at':" + (now - 2 * 3600 - 300) + ",'deadline':" + (now + 3725) + ",'user':{'id':1,"
                + "'easemob_username':'owner" + now + "','user_info':{'nickname':'Olga'}}" + more + "}";
    }

    @Test
    public void rowsShowWhatEachStatusMeans() {
        now = System.currentTimeMillis() / 1000;
        // Ids 1–3 are owned with statuses 1, 4 and 5, ids 4–6 are not owned with statuses 2, 4 and
        // 7, id 7 is owned with 150 unread applies, and id 8 carries the user's own apply with
        // status 3, made 90 s ago.
        String reply = "{'status':200,'rewards':[" + reward(1, true, 1, "") + "," + reward(2, true, 4, "")
                + "," + reward(3, true, 5, "") + "," + reward(4, false, 2, "") + "," + reward(5, false, 4, "")
                + "," + reward(6, false, 7, "") + "," + reward(7, true, 2, ",'unread_applies_count':150")
                + "," + reward(8, false, 3, ",'current_user_apply':{'id':9,'status':3,'created_at':" + (now - 90) + "}")
                + "]}";
        List<DB_MessageContent> list = TreasureJsonParser.getInstance().rewards_my(reply).getList();
        MessageListAdapter adapter = new MessageListAdapter(RuntimeEnvironment.getApplication(), list);
        // Each entry is status|nickname|content, with the clock or tips appended; 150 unread
        // applies show as "99+", an apply made 90 s ago shows as "1分钟前", and the last row has an
        // empty status label.
        String[] expected = {
                "我的红包|Olga|m1", "我的红包|Olga|已过期，红包被平分|5分钟前", "我的红包|Olga|已过期，红包退回|5分钟前",
                "我的申请|Olga|m4", "我的申请|Olga|恭喜您已经平分了红包！", "我的申请|Olga|红包被别人抢走了",
                "我的红包|Olga|系统消息：您有新的申请|99+", "|Olga|系统消息：现在可以开始聊天|1分钟前"};
        for (int i = 0; i < expected.length; i++) {
            // A null convertView makes the adapter inflate a fresh row for each position.
            View row = adapter.getView(i, null, new FrameLayout(RuntimeEnvironment.getApplication()));
            // Runs what the adapter posted to the main looper before any text is read.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            String shown = text(row, R.id.item_message_status) + "|" + text(row, R.id.item_message_nickname)
                    + "|" + text(row, R.id.item_message_content);
            String clock = text(row, R.id.item_message_clock);
            String tips = text(row, R.id.item_message_tips);
            // The ending of the expected string picks which extra field is compared; rows with
            // neither ending only have their countdown checked, and only when the clock layout is
            // shown.
            if (expected[i].endsWith("前")) {
                shown += "|" + clock;
            } else if (expected[i].endsWith("+")) {
                shown += "|" + tips;
            } else if (row.findViewById(R.id.item_message_clock_layout).getVisibility() == View.VISIBLE) {
                // a countdown to the deadline, 1 h 2 min 5 s away
                assertTrue(clock, clock.matches("01:02:0[0-5]"));
            }
            assertEquals(expected[i], shown);
            // The first seven rows show 12.5 with two decimals; the eighth row, an apply to
            // someone else's reward, shows no price.
            assertEquals(i < 7 ? "12.50" : "", text(row, R.id.item_message_price));
        }

        // a row drawn again (a scroll, a refresh) takes over its countdown from the row it replaces
        View old = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        String shown = text(old, R.id.item_message_clock);
        View again = adapter.getView(0, null, new FrameLayout(RuntimeEnvironment.getApplication()));
        // Two seconds pass, so a ticking clock has moved on from the text read before.
        idleFor(2000);
        // The first view's clock froze once the second view was drawn for the same row.
        assertEquals(shown, text(old, R.id.item_message_clock));
        // Both texts have the same hh:mm:ss width, so a smaller string means less time left, e.g.
        // "01:02:03" against "01:02:05".
        assertTrue(text(again, R.id.item_message_clock).compareTo(shown) < 0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}

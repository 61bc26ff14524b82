/*
 * Covers the messages tab end to end. It checks which rows appear for own rewards, waiting
 * applications and chats, and what each row opens. It also covers refresh by pulling and by
 * showing the tab again, the unread badge, and a rejected refresh after sign-out. row renders one
 * adapter row as text, rows joins all rows from index 1, and find locates a row by contained text
 * so the checks do not depend on order. tap clicks the row that find returns and gives back the
 * intent the main screen started next.
 */
package treasuremap.treasuremap.message;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.login.bean.User;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.rewards.MyRewardSelectActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The messages tab: the list of the user's rewards, applications and chats, and its badge. */
@RunWith(RobolectricTestRunner.class)
public class TreasureMessageFragmentTest extends MessageTestCase {

    /** Row i of the list as the user sees it: nickname|content|label|price|unread. */
    static String row(ListView list, int i) {
        View row = list.getAdapter().getView(i, null, list);
        return text(row, R.id.item_message_nickname) + "|" + text(row, R.id.item_message_content) + "|"
                + text(row, R.id.item_message_status) + "|" + text(row, R.id.item_message_price) + "|"
                + text(row, R.id.item_message_tips);
    }

    static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        // Index 0 is skipped; the entries start at row 1.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            all.append(row(list, i)).append('\n');
        }
        return all.toString();
    }

    /** The list's row that shows this text (rows of one second keep no set order). */
    static int find(ListView list, String shown) {
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            // The first row containing the text wins, so the searched text has to be unique among
            // the rows.
            if (row(list, i).contains(shown)) {
                return i;
            }
        }
        throw new AssertionError("no row shows " + shown);
    }

    /** Taps the row that shows this text and returns the screen it starts. */
    static Intent tap(MainActivity main, ListView list, String shown) {
        int i = find(list, shown);
        // The call returns null when the click starts nothing, which the chat-server check below
        // relies on.
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theTabListsRewardsApplicationsAndChatsAndOpensEach() throws Exception {
        User olga = user("13900000001", "Olga");
        User xia = user("13900000002", "Xia");
        User me = user("13900000003", "Mei");
        String mine = reward(me, 8, "under the bench");
        String xiasApply = apply(xia, mine);
        String waiting = reward(olga, 5, "near the gate");
        String myApply = apply(me, waiting);
        String won = reward(olga, 20, "by the lake");
        pass(olga, won, apply(me, won));
        write(olga, me, "hello Mei");

        MainActivity main = openMain();
        waitFor("the chat login", () -> Constants.isEasemobLogin);
        click(main.findViewById(R.id.main_bottom_message_layout));
        final ListView list = (ListView) main.findViewById(R.id.message_list_view);
        // A count of 4 is row 0 plus three entries: the chat, the waiting application and the
        // user's own reward.
        waitFor("the list", () -> list.getAdapter().getCount() == 4);
        final TextView badge = (TextView) main.findViewById(R.id.main_message_tips);
        waitFor("the badge", () -> "2".equals(badge.getText().toString()));
        // A chat row has empty label, price and unread fields. An application row shows its label
        // and a two-decimal price. The own reward shows unread 1 for the one application it
        // received.
        assertEquals("Olga|hello Mei|||", row(list, find(list, "hello")));
        assertEquals("Olga|near the gate|我的申请|5.00|", row(list, find(list, "gate")));
        assertEquals("Mei|系统消息：您有新的申请|我的红包|8.00|1", row(list, find(list, "我的红包")));

        Intent chat = tap(main, list, "hello");
        assertEquals(TreasureChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(olga.getEasemob_username(), chat.getStringExtra("message_chat_name"));
        assertEquals("Olga", chat.getStringExtra("message_chat_nickname"));
        assertTrue(chat.getBooleanExtra("is_chat", false));
        assertEquals(won, chat.getStringExtra("reward_id"));
        Intent application = tap(main, list, "gate");
        assertEquals(MessageAbandonActivity.class.getName(), application.getComponent().getClassName());
        assertEquals(myApply, application.getStringExtra("apply_id"));
        assertEquals(waiting, application.getStringExtra("reward_id"));
        // The getters default to 0, so a missing extra fails these checks instead of passing by
        // chance.
        assertEquals(2, application.getIntExtra("abandon_apply_type", 0));
        Intent select = tap(main, list, "我的红包");
        assertEquals(MyRewardSelectActivity.class.getName(), select.getComponent().getClassName());
        assertEquals(mine, select.getStringExtra("select_reward_flagreward_id"));
        assertEquals(2, select.getIntExtra("select_reward_flagreward_flag", 0));

        // the owner passes Xia elsewhere; pulling the list shows the new chat
        pass(me, mine, xiasApply);
        // The pass happens on the server only, so the new chat row appears only after the pull's
        // refresh, with its system text, and the badge drops to 1.
        pull(list);
        waitFor("the refreshed list", () -> rows(list).contains("Xia|"));
        assertEquals("Xia|系统消息：现在可以开始聊天|||", row(list, find(list, "Xia|")));
        waitFor("the badge", () -> "1".equals(badge.getText().toString()));

        // an application made elsewhere shows when the tab is shown again
        apply(me, reward(olga, 3, "at the well"));
        // Switching to the map tab and back makes the messages tab refresh on showing.
        click(main.findViewById(R.id.main_bottom_map));
        click(main.findViewById(R.id.main_bottom_message_layout));
        // the push to Olga reaches this phone too and may list the row first: the tab's own refresh is awaited
        waitFor("the list refreshed as the tab shows", () -> rows(list).contains("at the well")
                && list.findViewById(R.id.list_refresh_progress).getVisibility() == View.GONE);

        // without the chat server a chat row opens nothing
        Constants.isEasemobLogin = false;
        // With the chat login flag cleared, tapping a chat row starts no activity, so tap returns
        // null, and a toast explains why.
        assertNull(tap(main, list, "Xia|"));
        assertEquals("未登录聊天服务器", ShadowToast.getTextOfLatestToast());

        // Counts above 99 read "99+", and 0 hides the badge entirely.
        main.updateMessageTips(100);
        assertEquals("99+", badge.getText().toString());
        main.updateMessageTips(0);
        assertEquals(View.GONE, badge.getVisibility());

        // Mei signed out on another phone: the rejected pull ends and opens login
        call(h -> TreasureHttpHelper.getInstance().user_logout(null, h, me.getAccess_token(), 0));
        // After the server-side logout the pull's reply is rejected. The test then expects the
        // login screen to be started and the refresh spinner to be hidden.
        pull(list);
        waitFor("the login", () -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, list.findViewById(R.id.list_refresh_progress).getVisibility());
    }
}

/*
 * Tests the search screen reached from the messages tab. Blank input is refused with a toast, a
 * keyword with padding still opens the search, and typing in the search field filters the results
 * as the user types. results renders each adapter row as "nickname|manifesto" text. tap finds a
 * row by its text, clicks that position and returns the intent the search screen started. The base
 * class sets up one own reward, one waiting application and one passed application before the main
 * screen opens.
 */
package treasuremap.treasuremap.message;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.login.bean.User;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.rewards.MyRewardSelectActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching the messages list by nickname or manifesto. */
@RunWith(RobolectricTestRunner.class)
public class MessageSearchActivityTest extends MessageTestCase {

    /** The results shown, "nickname|manifesto" a line. */
    private static String results(ListView list) {
        StringBuilder all = new StringBuilder();
        // Each row is built fresh through getView with no recycled view, so its text reflects the
        // adapter's current data.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            all.append(text(row, R.id.item_search_nickname)).append('|')
                    .append(text(row, R.id.item_search_manifesto)).append('\n');
        }
        return all.toString();
    }

    /** Taps the result that shows this text and returns the screen it starts. */
    private static Intent tap(MessageSearchActivity search, ListView list, String shown) {
        // results emits exactly one line per item, so split line indexes match adapter positions.
        // The first matching line wins.
        String[] rows = results(list).split("\n");
        for (int i = 0; i < rows.length; i++) {
            if (rows[i].contains(shown)) {
                // The position is passed as both the position and the id. The following call
                // returns null if the click started nothing.
                list.performItemClick(null, i, i);
                return shadowOf(search).getNextStartedActivity();
            }
        }
        throw new AssertionError("no result shows " + shown);
    }

    @Test
    public void theUserSearchesAsTheyTypeAndOpensAResult() throws Exception {
        User olga = user("13940000001", "Olga");
        User me = user("13940000002", "Mei");
        String mine = reward(me, 8, "under the bench");
        apply(me, reward(olga, 5, "near the gate"));
        String won = reward(olga, 20, "by the lake");
        pass(olga, won, apply(me, won));

        MainActivity main = openMain();
        waitFor("the chat login", () -> Constants.isEasemobLogin);
        click(main.findViewById(R.id.main_bottom_message_layout));
        final ListView messages = (ListView) main.findViewById(R.id.message_list_view);
        // A count of 4 is row 0 plus the three rewards set up above, the same layout the messages
        // tab test reads from row 1.
        waitFor("the list", () -> messages.getAdapter().getCount() == 4);
        // Only spaces: the search is refused and nothing starts, while " lake " below is accepted
        // and matches, so the keyword is trimmed before use.
        type(main, R.id.message_search_edit, "   ");
        click(main.findViewById(R.id.message_search_btn));
        assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        type(main, R.id.message_search_edit, " lake ");
        click(main.findViewById(R.id.message_search_btn));
        MessageSearchActivity search = (MessageSearchActivity) followStarted(main);

        ListView list = (ListView) search.findViewById(R.id.search_listview);
        assertEquals("Olga|by the lake\n", results(list));
        type(search, R.id.search_edit, "Olga");
        // The nickname matches the waiting reward and the passed reward of that owner, so there
        // are two results.
        assertEquals(2, list.getAdapter().getCount());
        // a reward whose nickname and manifesto both match is listed once
        type(search, R.id.search_edit, "e");
        // Every manifesto here contains "e", and so does the user's own nickname, yet there are
        // only three results: each reward once.
        assertEquals(3, list.getAdapter().getCount());
        // Lowercase gives no match, because no nickname or manifesto contains it, so the matching
        // is case-sensitive and the empty text shows.
        type(search, R.id.search_edit, "olga");
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_empty_text).getVisibility());
        type(search, R.id.search_edit, "");
        // An empty field clears the results instead of listing everything.
        assertEquals(0, list.getAdapter().getCount());

        type(search, R.id.search_edit, "Olga");
        Intent chat = tap(search, list, "lake");
        // The passed application's row opens its chat with input enabled.
        assertEquals(TreasureChatActivity.class.getName(), chat.getComponent().getClassName());
        assertTrue(chat.getBooleanExtra("is_chat", false));
        assertEquals(olga.getEasemob_username(), chat.getStringExtra("message_chat_name"));
        // a waiting application opens its chat without the input
        Intent waiting = tap(search, list, "gate");
        assertFalse(waiting.getBooleanExtra("is_chat", true));
        // Launching the chat with the waiting row's intent shows the cannot-chat notice in place
        // of the input.
        TreasureChatActivity closed = launch(TreasureChatActivity.class, waiting);
        assertEquals(View.GONE, closed.findViewById(R.id.chat_edit_content).getVisibility());
        assertEquals(View.VISIBLE, closed.findViewById(R.id.chat_cant_content).getVisibility());
        type(search, R.id.search_edit, "bench");
        Intent select = tap(search, list, "bench");
        assertEquals(MyRewardSelectActivity.class.getName(), select.getComponent().getClassName());
        // The user's own reward opens the reward-select screen under that reward's id.
        assertEquals(mine, select.getStringExtra("select_reward_flagreward_id"));
    }
}

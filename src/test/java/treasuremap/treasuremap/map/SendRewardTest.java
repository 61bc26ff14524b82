/*
 * Robolectric tests of sending a reward from the map tab. They open the send form at the address
 * that Places resolves for the map centre, pay from the wallet after a login or after setting a
 * payment password, reject incomplete or zero amounts, cancel, and search places to move the map.
 * The static helpers chain: openAt registers the place and waits for its address, openForm signs
 * in and opens the form, fill types and submits, and sent checks the stored balance, the closed
 * form and the share screen. Animations and lookups finish asynchronously, so each step waits for
 * its visible effect before going on.
 */
package treasuremap.treasuremap.map;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.rewards.ShareRewardActivity;
import treasuremap.treasuremap.user.MyPayPasswordActivity;
import treasuremap.treasuremap.user.SetPayPasswordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static treasuremap.treasuremap.map.MapTabTest.LAT;
import static treasuremap.treasuremap.map.MapTabTest.LNG;
import static treasuremap.treasuremap.map.MapTabTest.answer;
import static treasuremap.treasuremap.map.MapTabTest.logInFrom;
import static treasuremap.treasuremap.map.MapTabTest.map;
import static treasuremap.treasuremap.map.MapTabTest.openMap;
import static treasuremap.treasuremap.map.MapTabTest.opened;
import static treasuremap.treasuremap.map.MapTabTest.text;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Places.class)
public class SendRewardTest extends AppTestCase {

    /**
     * This is the address line that openAt registers at the map centre. When the form's location
     * text equals it, the reverse lookup has gone through Places.
     */
    static final String ADDRESS = "上海市黄浦区人民大道200号";

    static String shows(MainActivity main, int id) {
        // Reads the text of a view looked up by id in the activity's whole decor view.
        return text(main.getWindow().getDecorView(), id);
    }

    /** Lets the half-second animations run until the view is shown (or hidden). */
    static void waitShown(final MainActivity main, final int id, final boolean shown) throws Exception {
        waitFor("the animation", () -> {
            // Polls in 100 ms steps of idle time. With shown false, any visibility other than
            // VISIBLE (GONE or INVISIBLE) ends the wait.
            idleFor(100);
            return (main.findViewById(id).getVisibility() == View.VISIBLE) == shown;
        });
    }

    /** The map at ADDRESS, once the map has looked up the address of its centre. */
    static MainActivity openAt() throws Exception {
        // The place must be added before openMap so the map's first reverse lookup finds it. It
        // sits exactly at LAT/LNG, the centre, so its distance is 0.
        Places.add("人民广场", ADDRESS, LAT, LNG);
        final MainActivity main = openMap(0);
        waitFor("the address", () -> ADDRESS.equals(shows(main, R.id.map_send_location_text)));
        return main;
    }

    /** The user's map at ADDRESS, with the send form open. */
    static MainActivity openForm(Backend me) throws Exception {
        // Signing in first means the send button opens the form directly. In the first test the
        // login comes after the click.
        signIn(me.phone);
        MainActivity main = openAt();
        click(main.findViewById(R.id.main_map_send_btn));
        waitShown(main, R.id.map_send_layout, true);
        return main;
    }

    static void fill(MainActivity main, String yuan, String manifesto) {
        type(main, R.id.map_send_price_edit, yuan);
        type(main, R.id.map_send_manifesto_edit, manifesto);
        click(main.findViewById(R.id.map_send_submit));
    }

    public static void enterPassword(MyPayPasswordActivity pay) {
        // Clicks each of the six input cells once, in order.
        for (int id : new int[]{R.id.input_1, R.id.input_2, R.id.input_3, R.id.input_4, R.id.input_5, R.id.input_6}) {
            click(pay.findViewById(id));
        }
    }

    /** Paid from the wallet: the new balance is stored, the form closes and the share screen opens. */
    static void sent(MainActivity main, float balance) throws Exception {
        // Payment finishes asynchronously, so this waits for the in-memory balance and then checks
        // that the "user_balance" preference holds the same value.
        waitFor("the new balance", () -> Constants.userInfo.getBalance() == balance);
        assertEquals(balance, TreasureApplication.getInstance().preferences.getFloatValue("user_balance", 0), 0);
        waitShown(main, R.id.main_map_send_btn, true);
        Intent share = opened(main, ShareRewardActivity.class);
        // The share screen is expected to receive share_flag 1 and share_reward "1".
        assertEquals(1, share.getIntExtra("share_flag", 0));
        assertEquals("1", share.getStringExtra("share_reward"));
        assertFalse(main.findViewById(R.id.map_send_layout).isShown());
    }

    @Test
    public void walletRewardAfterLoginOpensTheShareScreen() throws Exception {
        final Backend me = Backend.user("13800000002", 20);
        final MainActivity main = openAt();
        // The user is not signed in yet, so this click leads into the login that logInFrom
        // completes. Only after that does the form appear.
        click(main.findViewById(R.id.main_map_send_btn));
        logInFrom(main, me.phone);
        waitShown(main, R.id.map_send_layout, true);
        assertEquals(ADDRESS, shows(main, R.id.map_send_location_text));
        assertEquals("当前余额(20.0元)", shows(main, R.id.map_send_hint));

        fill(main, "5", "先到先得");
        // 5 is within the balance of 20, so the hint switches to wallet payment. sent then expects
        // 20 − 5 = 15.
        assertEquals("当前余额(20.0元)，使用钱包余额支付", shows(main, R.id.map_send_hint));
        answer(main, MyPayPasswordActivity.class, SendRewardTest::enterPassword);
        sent(main, 15f);
        // Reopening the map must show the new reward's marker at the latitude the centre had when
        // it was sent.
        MapTabTest.markerAt(openMap(1), LAT); // the reward stands where the map's centre was
    }

    @Test
    public void theAmountTakesNoMoreDigitsThanItsNumberHolds() throws Exception {
        MainActivity main = openForm(Backend.user("13800000002", 20));
        // Of the 11 typed digits the field keeps the first nine. 123456789 is over the balance of
        // 20, so the hint switches to the over-balance text.
        type(main, R.id.map_send_price_edit, "12345678901");
        assertEquals("123456789", shows(main, R.id.map_send_price_edit));
        assertEquals("当前余额不足(20.0元)，使用支付宝支付", shows(main, R.id.map_send_hint));
    }

    @Test
    public void withoutPaymentPasswordOneIsSetFirst() throws Exception {
        // The null third argument gives a user without a payment password, so submitting leads to
        // SetPayPasswordActivity instead of the password entry.
        final Backend me = Backend.user("13800000002", 20, null);
        MainActivity main = openForm(me);
        fill(main, "8", "设个密码再发");
        answer(main, SetPayPasswordActivity.class, set -> {
            click(set.findViewById(R.id.set_passwd_sms));
            // The SMS code is read from ApiServer once it has recorded one for this phone, and is
            // then typed in like a received code.
            waitFor("the SMS code", () -> ApiServer.lastSmsCode(me.phone) != null);
            type(set, R.id.set_passwd_code, ApiServer.lastSmsCode(me.phone));
            type(set, R.id.set_passwd_one, "654321");
            type(set, R.id.set_passwd_two, "654321");
            click(set.findViewById(R.id.set_passwd_submit));
            waitFor("the password", set::isFinishing);
        });
        // The balance of 20 less the amount of 8 gives 12.
        sent(main, 12f);
    }

    @Test
    public void amountChecksAlipayCancelAndBack() throws Exception {
        final MainActivity main = openForm(Backend.user("13800000002", 20));
        fill(main, "", "");
        // The empty-field message is checked at once, while the zero-amount refusal below is
        // waited for.
        assertEquals("红包信息填写不完整", ShadowToast.getTextOfLatestToast());
        fill(main, "0", "零元红包");
        waitFor("the refusal", () -> "必须大于0".equals(ShadowToast.getTextOfLatestToast()));

        fill(main, "50", "支付宝付"); // over the balance: Alipay, whose stand-in answers unpaid
        assertEquals("当前余额不足(20.0元)，使用支付宝支付", shows(main, R.id.map_send_hint));
        // The refused payment leaves the form open and the balance at 20.
        waitFor("Alipay's answer", () -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(main.findViewById(R.id.map_send_layout).isShown());
        assertEquals(20f, Constants.userInfo.getBalance(), 0);

        // Cancelling closes the form, clears the price field and brings back the bottom bar.
        click(main.findViewById(R.id.map_send_cancel));
        waitShown(main, R.id.main_map_send_btn, true);
        assertFalse(main.findViewById(R.id.map_send_layout).isShown());
        assertEquals("", shows(main, R.id.map_send_price_edit));
        assertTrue(main.findViewById(R.id.main_bottom_layout).isShown());

        click(main.findViewById(R.id.main_map_send_btn));
        waitShown(main, R.id.map_send_layout, true);
        // With the form open, the back key only closes the form; the activity must not finish.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitShown(main, R.id.main_map_send_btn, true);
        assertFalse(main.isFinishing());
    }

    @Test
    public void placeSearchMovesTheMapAndSetsTheAddress() throws Exception {
        final MainActivity main = openForm(Backend.user("13800000002", 20));
        // Added after openForm, so the form's first address still comes from the centre place.
        // This place is only reached by searching.
        Places.add("外滩观景台", "上海市黄浦区中山东一路", 31.24, 121.49);
        click(main.findViewById(R.id.map_send_search_layout));
        waitShown(main, R.id.location_search_layout, true);
        final ListView list = (ListView) main.findViewById(R.id.location_search_listview);

        type(main, R.id.location_search_edit, "火星");
        // A query with no match still gives one row, which carries the no-result message. Clicking
        // that row leaves the search open.
        waitFor("no result", () -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("抱歉，没有找到相关结果", text(row, R.id.item_location_title));
        list.performItemClick(row, 0, 0); // picks nothing
        assertTrue(main.findViewById(R.id.location_search_layout).isShown());

        type(main, R.id.location_search_edit, "外滩");
        waitFor("the place", () -> "外滩观景台".equals(text(list.getAdapter().getView(0, null, list), R.id.item_location_title)));
        row = list.getAdapter().getView(0, null, list);
        assertEquals("上海市黄浦区中山东一路", text(row, R.id.item_location_address));
        list.performItemClick(row, 0, 0);
        // Picking the place moves the camera to its latitude. The reverse lookup at the new centre
        // then finds this place as nearest, which is why the form takes its address line.
        assertEquals(31.24, map(main).getCameraPosition().target.latitude, 0);
        assertFalse(main.findViewById(R.id.location_search_layout).isShown());
        waitFor("the address", () -> "上海市黄浦区中山东一路".equals(shows(main, R.id.map_send_location_text)));
    }
}

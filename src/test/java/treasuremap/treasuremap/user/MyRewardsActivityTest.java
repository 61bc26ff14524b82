/*
 * Tests the wallet and withdrawal flow: openWallet signs in, credits the account with 100 on the
 * server, optionally sets a payment password and opens the wallet from the user tab. submit fills
 * the withdrawal form and returns the password request it started, and enterPassword drives the
 * password keypad and feeds its result back to the withdrawal screen. The tests then check the
 * balance in memory, in preferences and in the reloaded money list.
 */
package treasuremap.treasuremap.user;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import apiserver.ApiServer;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyRewardsActivityTest extends UserTabCase {

    /**
     * Controller of the wallet opened by openWallet, kept so a test can pause it while the
     * withdrawal screen is in front and resume it afterwards.
     */
    private ActivityController<MyRewardsActivity> wallet;

    /** Signs in with 100 yuan, opens the wallet from the user tab and waits for its money list. */
    private MyRewardsActivity openWallet(String phone, boolean withPassword) throws Exception {
        signIn(phone);
        // The deposit goes straight to the server, so the wallet must read it back through its own
        // request.
        ApiServer.deposit(phone, 100);
        if (withPassword) setPaymentPassword("123456");
        MainActivity main = openUserTab();
        click(main.findViewById(R.id.user_info_to_my_wallet));
        wallet = Robolectric.buildActivity(MyRewardsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final ListView list = (ListView) wallet.get().findViewById(R.id.money_item_listview);
        // The adapter appears only once the money list answer has arrived, so later reads of the
        // list need this wait.
        waitFor("the money list", () -> list.getAdapter() != null);
        return wallet.get();
    }

    /** Fills the withdrawal form, submits it and returns the payment password request, if any. */
    private static ShadowActivity.IntentForResult submit(WithdrawActivity w, String account, String name, String money) {
        while (shadowOf(w).getNextStartedActivityForResult() != null) ; // only what this submit starts
        // A null return means the form was refused before any password was asked for.
        type(w, R.id.withdraw_account, account);
        type(w, R.id.withdraw_name, name);
        type(w, R.id.withdraw_money, money);
        click(w.findViewById(R.id.withdraw_submit));
        return shadowOf(w).getNextStartedActivityForResult();
    }

    /** Enters the password on the payment password screen and hands its result back. */
    private static void enterPassword(WithdrawActivity w, ShadowActivity.IntentForResult asked, String digits) {
        MyPayPasswordActivity pad = Robolectric.buildActivity(MyPayPasswordActivity.class, asked.intent).setup().get();
        for (char d : digits.toCharArray()) {
            // Each digit is found by resource name, e.g. '3' looks up input_3, so digits must be 0
            // to 9.
            click(pad.findViewById(pad.getResources().getIdentifier("input_" + d, "id", pad.getPackageName())));
        }
        // The keypad's result code and intent are passed unchanged to the withdrawal screen, as
        // Android would return them.
        shadowOf(w).receiveResult(asked.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
    }

    @Test
    public void walletListsMoneyAndAWithdrawalIsMade() throws Exception {
        MyRewardsActivity my = openWallet("13800000021", true);
        assertEquals("100.00", ((TextView) my.findViewById(R.id.my_balance)).getText().toString());
        ListView list = (ListView) my.findViewById(R.id.money_item_listview);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("系统管理员手动增加", ((TextView) row.findViewById(R.id.detail_name)).getText().toString());
        assertEquals("+100.00", ((TextView) row.findViewById(R.id.detail_money)).getText().toString());
        // The pattern is ten date characters plus a space, so the first 11 characters of the time
        // text are compared.
        String today = new SimpleDateFormat("yyyy-MM-dd ", Locale.CHINA).format(new Date());
        assertEquals(today, ((TextView) row.findViewById(R.id.detail_time)).getText().toString().substring(0, 11));

        click(my.findViewById(R.id.my_rewards_get_money));
        // The wallet goes into the background while the withdrawal screen runs, and resumes below
        // to reload.
        wallet.pause();
        WithdrawActivity w = Robolectric.buildActivity(WithdrawActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        assertEquals("可提现余额：￥100.00", ((TextView) w.findViewById(R.id.withdraw_balance)).getText().toString());
        enterPassword(w, submit(w, "me@example.com", "张三", "30"), "123456");
        waitFor("the withdrawal", w::isFinishing);
        assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
        // 100 minus the 30 withdrawn leaves 70, both in memory and in the saved user.
        assertEquals(70f, Constants.userInfo.getBalance(), 0.001);
        assertEquals(70f, TreasureApplication.getInstance().preferences.getUserContent().getBalance(), 0.001);

        wallet.resume();
        // Two rows, deposit and withdrawal, with the newest first: row 0 is the -30.00 withdrawal.
        waitFor("the new money list", () -> list.getAdapter().getCount() == 2);
        assertEquals("70.00", ((TextView) my.findViewById(R.id.my_balance)).getText().toString());
        row = list.getAdapter().getView(0, null, list);
        assertEquals("提现", ((TextView) row.findViewById(R.id.detail_name)).getText().toString());
        assertEquals("-30.00", ((TextView) row.findViewById(R.id.detail_money)).getText().toString());
    }

    @Test
    public void withdrawNeedsAPaymentPassword() throws Exception {
        MyRewardsActivity my = openWallet("13800000022", false);
        click(my.findViewById(R.id.my_rewards_get_money));
        assertEquals("请先设置支付密码～", ShadowToast.getTextOfLatestToast());
        // Without a password the wallet only shows the toast and starts nothing.
        assertNull(shadowOf(my).getNextStartedActivity());
    }

    @Test
    public void withdrawalFormIsCheckedAndAWrongPasswordShowsTheServersAnswer() throws Exception {
        MyRewardsActivity my = openWallet("13800000023", true);
        click(my.findViewById(R.id.my_rewards_get_money));
        WithdrawActivity w = Robolectric.buildActivity(WithdrawActivity.class, shadowOf(my).getNextStartedActivity()).setup().get();
        // Each invalid form returns null because no password request is started: a missing name,
        // then zero, then 101 against a balance of 100.
        assertNull(submit(w, "me@example.com", "", "30"));
        assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
        assertNull(submit(w, "me@example.com", "张三", "0"));
        assertEquals("必须大于0", ShadowToast.getTextOfLatestToast());
        assertNull(submit(w, "me@example.com", "张三", "101"));
        assertEquals("提现金额不能超过余额(100.00元)", ShadowToast.getTextOfLatestToast());

        // 100 equals the balance and passes the form; the wrong password is refused by the server,
        // leaving the screen open and the balance at 100.
        enterPassword(w, submit(w, "me@example.com", "张三", "100"), "654321");
        waitFor("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(w.isFinishing());
        assertEquals(100f, Constants.userInfo.getBalance(), 0.001);
    }
}

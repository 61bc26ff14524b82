/*
 * Drives the reward-sending screen end to end against the in-process API server. Each test signs
 * in a backend user with a chosen wallet balance, opens the screen at the shared map coordinates,
 * fills in amount and text, and submits. The balance decides whether the wallet path (with a
 * payment password) or Alipay is taken. The PaidAlipay shadow stands in for Alipay's payment task
 * so the paid path can finish without the real SDK, while the test without it checks the unpaid
 * outcome.
 */
package treasuremap.treasuremap.rewards;

import android.content.Intent;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import apiserver.ApiServer;
import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.map.Backend;
import treasuremap.treasuremap.map.MapTabTest;
import treasuremap.treasuremap.map.SendRewardTest;
import treasuremap.treasuremap.user.MyPayPasswordActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.alipay.sdk.app")
public class SendRewardsActivityTest extends AppTestCase {

    /** Alipay where the user pays: it tells the backend, as Alipay's notice does, and answers 9000. */
    @Implements(PayTask.class)
    public static class PaidAlipay {
        /**
         * Takes the trade number out of the order string and reports it to the server as paid, the
         * way Alipay's own notice would. If no out_trade_no is present it reports an empty one.
         * The reply carries resultStatus 9000, which the screen treats as success: the paid test
         * then expects the "支付成功" toast.
         */
        @Implementation
        protected String pay(String orderInfo) {
            Matcher order = Pattern.compile("out_trade_no=\"([^\"]+)\"").matcher(orderInfo);
            ApiServer.alipayPaid(order.find() ? order.group(1) : "");
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
    }

    /**
     * Creates a user whose balance is the given number of yuan and signs in with that phone. It
     * then opens the screen with the latitude, longitude and place name that the map would
     * normally pass along.
     */
    static SendRewardsActivity open(long yuan) throws Exception {
        signIn(Backend.user("13800000001", yuan).phone);
        return launch(SendRewardsActivity.class, new Intent(RuntimeEnvironment.getApplication(), SendRewardsActivity.class)
                .putExtra("map_send_reward_latitude", MapTabTest.LAT).putExtra("map_send_reward_longitude", MapTabTest.LNG)
                .putExtra("map_send_reward_location", "人民广场"));
    }

    /**
     * Empty strings are allowed on purpose, so the validation of a blank form can be tested
     * through the same helper.
     */
    static void send(SendRewardsActivity screen, String yuan, String text) {
        type(screen, R.id.send_rewards_money, yuan);
        type(screen, R.id.send_rewards_text, text);
        click(screen.findViewById(R.id.send_rewards_submit));
    }

    static String hint(SendRewardsActivity screen) {
        return ((TextView) screen.findViewById(R.id.send_rewards_bottom_hint_text)).getText().toString();
    }

    @Test
    public void walletRewardClosesWithItsId() throws Exception {
        final SendRewardsActivity screen = open(20);
        assertEquals("当前余额(20.0元)", hint(screen));
        send(screen, "5", "钱包付");
        // After submit the hint names the payment channel; a balance of 20 covers 5, so the wallet
        // is chosen.
        assertEquals("当前余额(20.0元)，使用钱包余额支付", hint(screen));
        // The wallet path first asks for the payment password on its own screen; the answer is
        // typed in there.
        MapTabTest.answer(screen, MyPayPasswordActivity.class, SendRewardTest::enterPassword);
        waitFor("the reward", screen::isFinishing);
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("reward_id"));
        // Paying from the wallet takes the amount off the cached balance: 20 - 5 = 15.
        assertEquals(15f, Constants.userInfo.getBalance(), 0);
    }

    @Test
    public void amountChecksAndUnpaidAlipay() throws Exception {
        final SendRewardsActivity screen = open(20);
        send(screen, "", "");
        assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
        send(screen, "0", "零元");
        assertEquals("必须大于0", ShadowToast.getTextOfLatestToast());
        send(screen, "1.5", "一块五");
        // Amounts are parsed as whole numbers, so "1.5" fails with the NumberFormatException text
        // inside the toast.
        assertEquals("红包发送失败：For input string: \"1.5\"", ShadowToast.getTextOfLatestToast());

        send(screen, "50", "支付宝付");
        // 50 is more than the balance of 20, so the hint switches to Alipay.
        assertEquals("当前余额不足(20.0元)，使用支付宝支付", hint(screen));
        // Without the PaidAlipay shadow the real pay task does not answer 9000; the screen shows
        // the cancel toast and stays open.
        waitFor("Alipay's answer", () -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
    }

    @Test
    @Config(shadows = PaidAlipay.class)
    public void paidAlipayRewardClosesWithItsId() throws Exception {
        // With a balance of 0, any amount goes through Alipay.
        final SendRewardsActivity screen = open(0);
        send(screen, "30", "支付宝付");
        waitFor("the payment", screen::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, shadowOf(screen).getResultCode());
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("reward_id"));
        // The paid reward must then appear as a marker at the shared latitude when the map opens.
        MapTabTest.markerAt(MapTabTest.openMap(1), MapTabTest.LAT); // open on the map
    }
}

/*
 * Checks the TreasureTools helpers that turn server times and amounts into screen text: the
 * countdown length for a deadline in seconds, an hour:minute:second text, relative past times, and
 * prices with two decimals.
 */
package treasuremap.treasuremap.tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import treasuremap.treasuremap.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static treasuremap.treasuremap.tools.TreasureTools.*;

/** The countdown, time and money texts of the reward screens. */
@RunWith(RobolectricTestRunner.class)
public class TreasureToolsTimeTest extends AppTestCase {

    @Test
    public void countdownToADeadlineInServerSeconds() {
        long now = System.currentTimeMillis() / 1000;
        // A deadline already past yields 0 milliseconds, not a negative value.
        assertEquals(0, calcMillisInFuture(now - 5));
        long left = calcMillisInFuture(now + 90);
        // 90 s ahead gives at most 90000 ms; the lower bound allows for time passing while the
        // test runs.
        assertTrue(left > 88000 && left <= 90000);
        // 3725 s is 1 h 2 min 5 s. Hours are not capped (360000 s gives 100 h), and a negative
        // input shows as zero.
        assertEquals("01:02:05", secToTime(3725));
        assertEquals("100:00:00", secToTime(360000));
        assertEquals("00:00:00", secToTime(-3));
    }

    @Test
    public void pastTimesAndMoney() {
        long now = System.currentTimeMillis(), day = 24 * 3600 * 1000L;
        // Under a minute reads "刚刚", 301 s reads as 5 minutes, one day back shows "昨天" and the
        // time, and far back shows the full date.
        assertEquals("刚刚", friendlyTime(now - 30 * 1000));
        assertEquals("5分钟前", friendlyTime(now - 301 * 1000));
        assertEquals("昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(now - day)),
                friendlyTime(now - day));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(now - 400 * day)),
                friendlyTime(now - 400 * day));
        // getTimeFormat takes seconds, not milliseconds.
        assertTrue(getTimeFormat(1450000000).startsWith("2015-12-1"));
        // Amounts always show two decimals, with no grouping in thousands.
        assertEquals("2.50", coins2str(2.5f));
        assertEquals("0.10", coins2str(0.1f));
        assertEquals("1234.50", coins2str(1234.5f));
    }
}

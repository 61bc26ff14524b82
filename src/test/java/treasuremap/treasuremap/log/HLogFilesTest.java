/*
 * Checks the logging that the app's start sets up. An uncaught exception on any thread goes
 * through LogCrashHandler into crash_log, with the version, thread name and exception. Loggers
 * hold lines in memory until HLog.flush(). Each logger keeps only what its Filter accepts, while
 * app_log takes every line. A Filter given only a class list refuses every other class.
 */
package treasuremap.treasuremap.log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import treasuremap.treasuremap.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The logs the app's start sets up (TreasureApplication: HLog.init and the app_log logger). */
@RunWith(RobolectricTestRunner.class)
public class HLogFilesTest extends AppTestCase {

    /**
     * Joins the text of every file in the directory; a missing directory gives an empty string.
     */
    private static String readAll(File dir) throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) text.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        return text.toString();
    }

    @Test
    public void anUncaughtExceptionIsWrittenToACrashLog() throws Exception {
        assertSame(LogCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        // The exception is thrown on its own thread so that the default handler, not JUnit,
        // receives it, and join waits until that thread has finished.
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("boom in the worker");
        }, "worker-7");
        worker.start();
        worker.join();
        File dir = new File(HLog.getCrashLogDir());
        assertEquals(new File(HLog.getLogBaseDir(), "crash_log"), dir);
        String log = readAll(dir);
        assertTrue(log.contains("version: 1.1.5"));
        assertTrue(log.contains("thread: worker-7"));
        assertTrue(log.contains("java.lang.IllegalStateException: boom in the worker"));
    }

    @Test
    public void loggersWriteTheirFilteredLinesOnFlush() throws Exception {
        File appLog = new File(HLog.getLogBaseDir(), "app_log");
        assertTrue(HLog.getLogDirList().contains(appLog.getPath()));
        File payDir = new File(HLog.getLogBaseDir(), "pay_log");
        // The Filter takes tags pay and wallet, the keyword 订单 and minimum level INFO. The line at
        // 754 shows that the fourth argument is a class list.
        HLog.addLogger(new Logger(new Filter(new String[]{"pay", "wallet"}, "订单", Logger.INFO, null, null),
                payDir.getPath(), "pay"));

        // Of these five lines, the pay logger should keep only two: the debug line fails the
        // level, "no keyword" lacks the keyword, and the map line has another tag.
        HLog.d("pay", "订单 debug");
        HLog.i("pay", "订单 1 paid");
        HLog.i("pay", "no keyword");
        HLog.e("map", "订单 other tag", new RuntimeException("x"));
        HLog.w("wallet", "订单 2 late");
        // Leaves time for any background writer, so an empty directory shows the lines wait for a
        // flush.
        Thread.sleep(300);
        assertEquals("", readAll(payDir)); // kept in memory until a flush
        HLog.flush();
        waitFor("the log files", () -> readAll(payDir).contains("订单 2 late") && readAll(appLog).contains("订单 2 late"));

        String pay = readAll(payDir);
        assertTrue(pay.contains(" INFO pay 订单 1 paid"));
        assertFalse(pay.contains("debug") || pay.contains("no keyword") || pay.contains("other tag"));
        // Exactly the "1 paid" and "2 late" lines remain.
        assertEquals(2, pay.split("\n").length);
        String app = readAll(appLog);
        // app_log keeps the DEBUG line and the map tag, so its filter lets through what the pay
        // filter drops.
        assertTrue(app.contains(" DEBUG pay 订单 debug"));
        assertTrue(app.contains(" ERROR map 订单 other tag java.lang.RuntimeException: x"));
        // The file name is made of the prefix app, the version and the current date.
        assertTrue(new File(appLog, "app_1.1.5_" + Util.getDate() + ".log").exists());
    }

    @Test
    public void aClassListAloneKeepsOtherClassesOut() {
        // With no tags or keyword, the class list alone decides: an INFO line from the listed
        // class passes, and one from MainActivity is refused.
        Filter filter = new Filter(null, null, Logger.DEBUG, new String[]{"treasuremap.treasuremap.map.TreasureMapFragment"}, null);
        assertTrue(filter.accept("map", "shown", Logger.INFO, "treasuremap.treasuremap.map.TreasureMapFragment"));
        assertFalse(filter.accept("map", "shown", Logger.INFO, "treasuremap.treasuremap.main.MainActivity"));
    }
}

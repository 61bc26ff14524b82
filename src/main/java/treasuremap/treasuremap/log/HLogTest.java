/*
 * Manual helpers for exercising HLog. setUp registers a Logger that keeps only the "test_hlog" tag
 * at DEBUG and above, under the base log directory. HLog.init must run first so that base
 * directory exists. generateTestLogFile writes many entries, records the timing and flushes.
 * testMultiThread runs five such writers against the one logger, and tearDown unregisters it.
 */
package treasuremap.treasuremap.log;

import android.content.Context;

import java.io.File;

public class HLogTest {
    /**
     * Keeps a reference to the logger registered by setUp so tearDown can remove it.
     */
    private static Logger testLogger = null;

    /**
     * 测试当前日志Log函数本身所消耗的时间
     */
    private static void testLogTimeWithStack(boolean flag) {
        long time = System.currentTimeMillis();
        int times = 100;
        for (int i = 0; i < times; i++) {
            HLog.d(
                    "test",
                    "启动的时候，1. 发送crash报告，并记录是否已经发过。2.根据配置（是否下发到终端？）发送详细日志 ");
        }
        // The tag "test" is rejected by the test logger's filter, so this mostly measures logcat
        // plus filtering. For example, 50 ms over 100 calls prints 0.5 ms per call.
        long duration = System.currentTimeMillis() - time;
        HLog.d("test_log_perf", " total time=" + duration);
        HLog.d("test_log_perf", " per time=" + duration * 1.0 / times);
    }

    public static void setUp(Context context) {
        String logBaseDir = HLog.getLogBaseDir();
        String versionName = HLog.getVersionName(context);
        String[] tags = {"test_hlog"};
        Filter filter = new Filter(tags, null, Logger.DEBUG, null,null);
        String logName = "test_hlog";
        String logDir = logBaseDir + File.separator + logName;
        // The files go to <base>/test_hlog and are named test_hlog_<versionName>_<date>.log.
        testLogger = new Logger(filter, logDir, logName + "_" + versionName);

        HLog.addLogger(testLogger);
    }

    public static void generateTestLogFile(int times) {
        long time = System.currentTimeMillis();
        for (int i = 0; i < times; i++) {
            if (i % 2 == 0)
                HLog.d(
                        "test_hlog",
                        "启动的时候，1. 发送crash报告，并记录是否已经发过。2.根据配置（是否下发到终端？）发送详细日志 ");
            else
                HLog.d("test_hlog", "记录是否已经发过。2.根据配置（是否下发到终端？）发送详细日志" + i);
        }
        long duration = System.currentTimeMillis() - time;
        HLog.d("test_hlog", " total miliseconds=" + duration);
        HLog.d("test_hlog", "times=" + times);
        HLog.d("test_hlog", " miliseconds per time=" + duration * 1.0 / times);
        // Writes the remainder below 256. One thread alone adds 10003 entries: 39 batches of 256
        // (9984) are handed over automatically, leaving 19 for this flush.
        HLog.flush();
    }

    public static void tearDown() {
        if (testLogger != null) {
            HLog.removeLogger(testLogger);
            testLogger = null;
        }
    }

    public static void testMultiThread(final Context context) {
        setUp(context);
        // The five threads share one Logger and Appender, exercising the lock in addLoggingEvent.
        // Each thread flushes when it finishes.
        for (int i = 0; i < 5; i++) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    generateTestLogFile(10000);
                }
            }).start();
        }
    }
}

/*
 * Records uncaught exceptions for the whole process. init makes the single instance the default
 * handler and keeps the previous one. On a crash, uncaughtException writes a log file under
 * crashLogSavePath, shows the crashDialog text as a toast for about two seconds, and then passes
 * the exception to the kept handler. Each of the first two steps runs only when its value was set
 * beforehand; a null path or a null text skips it. The instance comes from the synchronized
 * getInstance, so concurrent first calls still share one object.
 */
package treasuremap.treasuremap.log;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 崩溃日志: 未捕获的异常写入 crash 日志目录下的一个文件, 提示用户后交给原来的默认处理器
 */
public class LogCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "LogCrashHandler";
    private static final long DIALOG_SHOW_MILLIS = 2000; // 提示显示的时间

    private static LogCrashHandler instance;

    private Context context;
    private Thread.UncaughtExceptionHandler defaultHandler;
    private String crashLogSavePath;
    private String crashDialog; // 崩溃时提示的文字, null 时不提示

    private LogCrashHandler() {
    }

    public static synchronized LogCrashHandler getInstance() {
        if (instance == null) {
            instance = new LogCrashHandler();
        }
        return instance;
    }

    /**
     * 设为默认的未捕获异常处理器; 再次调用时不会把自己当作原处理器
     */
    public void init(Context context) {
        // The application context outlives any screen, so holding it here does not keep a finished
        // Activity in memory.
        this.context = context.getApplicationContext();
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // Without this check, a second init would store this handler as its own predecessor, and
        // uncaughtException would call itself without end.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    public String getCrashLogSavePath() {
        return crashLogSavePath;
    }

    public void setCrashLogSavePath(String crashLogSavePath) {
        this.crashLogSavePath = crashLogSavePath;
    }

    public void setCrashDialog(String crashDialog) {
        this.crashDialog = crashDialog;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The order matters: the file is written and the toast shown before the previous handler
        // runs, since on Android that handler commonly ends the process.
        saveCrashLog(thread, ex);
        showCrashDialog();
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * 写入 crash_<时间>.log: 时间, 版本, 设备, 线程和异常堆栈
     */
    private void saveCrashLog(Thread thread, Throwable ex) {
        if (crashLogSavePath == null) {
            return;
        }
        File dir = new File(crashLogSavePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        Date now = new Date();
        // The name has a resolution of one second. Two crashes within the same second share one
        // file, and the true passed to FileWriter appends instead of overwriting.
        File file = new File(dir, "crash_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(now) + ".log");
        try {
            PrintWriter writer = new PrintWriter(new FileWriter(file, true));
            writer.println("time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.US).format(now));
            if (context != null) {
                writer.println("version: " + HLog.getVersionName(context));
            }
            writer.println("device: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
            writer.println("thread: " + thread.getName());
            ex.printStackTrace(writer);
            writer.close();
        } catch (IOException e) {
            Log.e(TAG, "保存崩溃日志时发生异常", e);
        }
    }

    /**
     * 在一个有 Looper 的新线程里显示提示, 等它显示一会儿
     */
    private void showCrashDialog() {
        if (crashDialog == null || context == null) {
            return;
        }
        // The crashing thread may be the main thread, whose looper no longer runs, so the toast
        // gets a looper of its own. As a daemon thread it does not keep the JVM alive.
        Thread toastThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context, crashDialog, Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        });
        toastThread.setDaemon(true);
        toastThread.start();
        try {
            // Holds the crashing thread for DIALOG_SHOW_MILLIS so the toast is on screen before
            // the previous handler takes over.
            Thread.sleep(DIALOG_SHOW_MILLIS);
        } catch (InterruptedException e) {
            Log.e(TAG, "crash dialog interrupted");
        }
    }
}

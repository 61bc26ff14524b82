/*
 * Static entry point for logging. Each level method writes to Android logcat and then passes the
 * entry to every registered Logger, and each Logger filters it and queues it for its file. init
 * records the Context, creates the base log directory and sets up the crash handler in a crash_log
 * subfolder. Loggers are added separately through addLogger. flush and switchToNewLogFile are
 * passed on to every logger. When recordStackTrace is on, each entry also carries the caller's
 * stack frame.
 */
package treasuremap.treasuremap.log;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 日志接口 所有日志操作都是通过这个类完成
 */
public class HLog {
    private static Context context;
    /**
     * Iteration works on a snapshot, so loggers can be added or removed while other threads are
     * logging.
     */
    private static List<Logger> loggerList = new CopyOnWriteArrayList<Logger>();
    private static LogCrashHandler crashLogHandler;
    private static String logBaseDir;
    /**
     * volatile, so a change made by setRecordStackTrace is seen by threads that are already
     * logging.
     */
    private static volatile boolean recordStackTrace = false; // 是否记录调用日志方法的类名和行号
    private static String versionName; // app版本

    // msg with throw
    private static String msgWithTrFormat = "%s %s";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
        log(Logger.DEBUG, tag, msg);
    }
    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, msg, tr);
        // Formatting a Throwable with %s uses its toString(), so the file gets only the
        // exception's class and message. Logcat gets the full stack trace.
        log(Logger.DEBUG, tag, String.format(msgWithTrFormat, msg, tr));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        log(Logger.ERROR, tag, msg);
    }
    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
        log(Logger.ERROR, tag, String.format(msgWithTrFormat, msg, tr));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
        log(Logger.INFO, tag, msg);
    }
    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, msg, tr);
        log(Logger.INFO, tag, String.format(msgWithTrFormat, msg, tr));
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
        log(Logger.VERBOSE, tag, msg);
    }
    public static void v(String tag, String msg, Throwable tr) {
        Log.v(tag, msg, tr);
        log(Logger.VERBOSE, tag, String.format(msgWithTrFormat, msg, tr));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        log(Logger.WARN, tag, msg);
    }
    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, msg, tr);
        log(Logger.WARN, tag, String.format(msgWithTrFormat, msg, tr));
    }
    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
        // msg is empty here, so the file text is a space followed by tr.
        log(Logger.WARN, tag, String.format(msgWithTrFormat, "", tr));
    }

    public static void wtf(String tag, String msg) {
        Log.wtf(tag, msg);
        log(Logger.WTF, tag, msg);
    }
    public static void wtf(String tag, String msg, Throwable tr) {
        Log.wtf(tag, msg, tr);
        log(Logger.WTF, tag, String.format(msgWithTrFormat, msg, tr));
    }
    public static void wtf(String tag, Throwable tr) {
        Log.wtf(tag, tr);
        log(Logger.WTF, tag, String.format(msgWithTrFormat, "", tr));
    }


    /**
     * 初始化
     * @param product 应用名称
     */
    public static void init(Context context, String product) {
        // Must be set before initLogger, which passes this context to the crash handler's init.
        HLog.context = context;
        initLogger(getVersionName(context), product);
    }

    /**
     * 返回当前程序版本名
     */
    public static String getVersionName(Context context) {
        // Computed once and cached. A lookup failure or a missing versionName stores the text
        // "null", and later calls do not retry.
        if (versionName == null) {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi;

            try {
                pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
                versionName = pi.versionName == null ? "null" : pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                versionName = "null";
            }

        }
        return versionName;
    }

    public static List<String> getLogDirList(){
        List<String> ret = new ArrayList<String>();
        for(Logger logger : loggerList){
            // One entry per logger, in the order the loggers were registered.
            ret.add(logger.getDir());
        }
        return ret;
    }

    public static String getCrashLogDir(){
        // Requires init to have run first. Before then crashLogHandler is null.
        return crashLogHandler.getCrashLogSavePath();
    }

    public static String getLogBaseDir(){
        return logBaseDir;
    }

    // 立即将等待记录的日志(缓存中的日志)写入到文件
    public static void flush() {
        for(Logger logger : loggerList){
            logger.flush();
        }
    }

    /**
     * 更换新的日志文件保存
     */
    public static void switchToNewLogFile(){
        for(Logger logger : loggerList){
            logger.switchToNewLogFile();
        }
    }

    private static void initLogger(String versionName, String product) {
        logBaseDir = Util.createLogDir(product);

        // 初始化crash日志文件处理
        crashLogHandler = LogCrashHandler.getInstance();
        // The save path is set before the handler's init call, so crash logs go into crash_log
        // under the base directory.
        String crashLogDir = logBaseDir + File.separator + "crash_log";
        crashLogHandler.setCrashLogSavePath(crashLogDir);
        crashLogHandler.init(context);
        crashLogHandler.setCrashDialog("很抱歉，软件出现了一点小问题~");

    }

    public static void addLogger(Logger logger){
        loggerList.add(logger);
    }
    public static void addLoggerList(List<Logger> list){
        loggerList.addAll(list);
    }

    public static void removeLogger(Logger logger){
        loggerList.remove(logger);
    }

    public static void removeAllLoggers(){
        loggerList.clear();
    }

    /**
     * log到日志文件
     *
     * @param level 日志等级
     * @param tag 日志标签
     * @param msg 日志内容
     */
    private static void log(int level, String tag, String msg) {
        // Returning early when there are no loggers avoids reading the thread name and stack.
        if(loggerList.size() == 0){
            return;
        }

        Thread currThread = Thread.currentThread();
        if(currThread == null){
            return;
        }
        if (recordStackTrace) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace(); // 根据索引数字查看堆栈调用信息
            // With fewer than five frames the entry goes to logcat only, not to any file.
            if (stackTrace != null && stackTrace.length >= 5) {
                // Index 4 skips the frames of the stack-trace call, of this log method and of the
                // public level method, so it points at the code that called HLog. It assumes
                // exactly one HLog method lies between that caller and log.
                StackTraceElement currTrace = stackTrace[4]; // 取得调用记录该方法的方法信息
                for(Logger logger : loggerList){
                    logger.log(tag, currThread.getName(), level, msg, currTrace);
                }
            }
        } else {
            for(Logger logger : loggerList){
                logger.log(tag, currThread.getName(), level, msg, null);
            }
        }

    }

    /**
     * 设置是否记录调用日志方法的类名和行号。
     */
    public static void setRecordStackTrace(boolean recordStackTrace) {
        // Stack capture runs on every call while this is on. Only then do class and package
        // filters take effect.
        HLog.recordStackTrace = recordStackTrace;
    }

}

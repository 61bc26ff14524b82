/*
 * Pairs a Filter with an Appender. log wraps each accepted entry in a LoggingEvent and queues it,
 * and flush, switchToNewLogFile and getDir go to the appender.
 */
package treasuremap.treasuremap.log;

public class Logger {
    /**
     * Ordered so Filter can compare levels as numbers, and used by LoggingEvent as indexes into
     * its name table. Values must stay within 0 to 5.
     */
    public static final int VERBOSE = 0;
    public static final int DEBUG = 1;
    public static final int INFO = 2;
    public static final int WARN = 3;
    public static final int ERROR = 4;
    public static final int WTF = 5;

    private Appender appender; // 将日志写入文件
    private Filter filter; // 日志过滤器
    private String loggerName;

    /**
     * Creates the appender, and its directory, immediately. The filter must be non-null because
     * log calls it without a check.
     */
    public Logger(Filter filter, String dir, String loggerName) {
        this.filter = filter;
        this.loggerName = loggerName;
        appender = new Appender(dir, loggerName);
    }

    public void log(String tag, String threadName, int level, String msg,
                    StackTraceElement stackTrace) {
        // The class name is available only when HLog captured a stack frame, so class and package
        // filters act only then.
        String className = stackTrace == null ? null : stackTrace.getClassName();
        if (filter.accept(tag, msg, level, className)) {
            LoggingEvent loggingEvent = new LoggingEvent(threadName, level, tag, msg,
                    stackTrace);
            appender.addLoggingEvent(loggingEvent);
        }
    }

    public String getLoggerName() {
        return loggerName;
    }

    public void flush() {
        appender.flush();
    }

    public void switchToNewLogFile() {
        appender.switchToNewFile();
    }

    public String getDir() {
        return appender.getDir();
    }

    @Override
    public String toString() {
        return "Logger [filter=" + filter + ", appender=" + appender
                + ", loggerName=" + loggerName + "]";
    }

}

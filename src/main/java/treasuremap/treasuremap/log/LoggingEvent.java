/*
 * One log entry, stamped with its creation time. toString turns it into the line the Appender
 * writes to file, adding the caller's class and line when a stack frame was captured.
 */
package treasuremap.treasuremap.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 一条日志项
 */
class LoggingEvent {
    /**
     * A single SimpleDateFormat is shared by all entries and is not synchronized. In the shown
     * code, toString runs only on the Appender's single save thread.
     */
    private static SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.getDefault()); // 设置时间显示格式
    private static String[] levelStrings = { "VERBOSE", "DEBUG", "INFO",
            "WARN", "ERROR", "WTF" };
    /**
     * Gives, for example, "<time> [main] DEBUG tag msg     |a.b.C L:42". The format without a
     * trace stops after the message.
     */
    private static String formatWithTrace = "%s [%s] %s %s %s     |%s L:%d";
    private static String formatWithoutTrace = "%s [%s] %s %s %s";
    private Date date; // 这条日志事件发生的时间
    private String threadName; // 线程名
    private int level; // 日志级别
    private String tag;
    private String message; // 日志消息
    private StackTraceElement stackTrace; // 日志执行的类名和所在方法行号

    public LoggingEvent(String threadName, int level, String tag,
                        String message, StackTraceElement stackTrace) {
        super();
        this.threadName = threadName;
        // Stamped when the entry is created, not when the batch is written, so the times stay
        // correct even with buffering.
        this.date = new Date();
        this.level = level;
        this.tag = tag;
        this.message = message;
        this.stackTrace = stackTrace;

    }

    @Override
    public String toString() {
        String dateString = formatter.format(date); // 设置时间显示格式

        String string;
        if (stackTrace != null) {
            // levelStrings[level] requires a level from 0 to 5. Any other value throws
            // ArrayIndexOutOfBoundsException.
            string = String.format(formatWithTrace, dateString,
                    threadName, levelStrings[level], tag, message,
                    stackTrace.getClassName(), stackTrace.getLineNumber());
        } else {
            string = String.format(formatWithoutTrace, dateString,
                    threadName, levelStrings[level], tag, message);
        }

        return string;
    }
}

/*
 * Buffers log events in memory and appends them in batches to per-day files on one background
 * thread. addLoggingEvent hands the buffer over once it holds 256 events, and flush hands over
 * whatever is buffered. Each handed-over list goes to a single-thread executor. The executor
 * writes batches one at a time in submission order. Only that thread reads or changes sequence and
 * lastDateString. Files are named dir/loggerName_date.log, or dir/loggerName_date_n.log once
 * sequence n is above 0.
 */
package treasuremap.treasuremap.log;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 将Log写入文件
 */
class Appender {

    private static final String TAG = "Appender";
    /**
     * The size is checked before a batch is written, so a file just under 1 MB still takes a whole
     * batch and can grow past the limit.
     */
    private static final int MAX_FILE_SIZE = 1024 * 1024; // 文件最大大小 1M
    /**
     * A hand-over happens when an event arrives and the buffer already holds 256. The 257th event
     * therefore starts the new list.
     */
    private static final int MAX_LOG_LIST_SIZE =256; // 内存中最多可以缓存256条日志
    private static final String suffix = ".log";

    /**
     * Replaced on each hand-over rather than cleared, because the old list now belongs to the save
     * task.
     */
    private List<LoggingEvent> logList =  Collections.synchronizedList(new ArrayList<LoggingEvent>());
    /**
     * One worker thread keeps batch writes and sequence updates in submission order, so file
     * access needs no locking.
     */
    private  ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    private String lastDateString; // 上一次日志操作的日期
    /**
     * 0 means the file name has no numeric suffix.
     */
    private int sequence; // 日志名称后缀
    private String loggerName; // 日志名称
    private String dir; // 日志保存路径

    public Appender(String dir, String loggerName){
        this.dir = dir;

        File dirFile = new File(dir);
        if(!dirFile.exists()){
            // mkdir creates only the last path level, and its result is not checked. If writing
            // later fails, saveToFile catches the IOException and logs it.
            dirFile.mkdir();
        }

        this.loggerName = loggerName;
        this.sequence = 0;
    }

    /**
     * 将LoggingEvent加入到缓存中
     */
    public void addLoggingEvent(LoggingEvent loggingEvent) {
        List<LoggingEvent> lastLogList =  null;
        boolean needSaveToFile = false;
        synchronized (this) {// 交换log缓存时加锁
            if (logList.size() >= MAX_LOG_LIST_SIZE) {
                needSaveToFile = true;
            }
            if (needSaveToFile) {
                lastLogList = logList;
                switchToNewLogList();
            }
            // Taking the same lock as flush means no event can be added to a list after it has
            // been handed to the executor.
            logList.add(loggingEvent); // 在锁内加入,交出保存的缓存不会再被加入
        }
        // Only the cheap task submission happens here, and it runs outside the lock, so other
        // logging threads are not held up while a batch is queued.
        if (needSaveToFile) {
            saveLogInNewThread(lastLogList);
        }
    }

    public String getDir(){
        return this.dir;
    }
    /**
     * 马上开始保存日志
     */
    public synchronized void flush() {
        // Synchronized on the same monitor as addLoggingEvent. An empty buffer is swapped but not
        // queued.
        List<LoggingEvent> currentLogList = logList;
        switchToNewLogList();
        if(currentLogList.size() != 0){
            saveLogInNewThread(currentLogList);
        }

    }


    // 强制更新log到新文件
    public synchronized void switchToNewFile() {
        flush();
        singleExecutor.execute(new Runnable() { // 在保存线程里更新,刚交出的日志仍写入旧文件
            @Override
            public void run() {
                // If the date has changed, getLogFileFullName resets this back to 0 on the next
                // write.
                sequence = sequence + 1; // 更新log文件名序号
            }
        });
    }

    private void saveLogInNewThread(final List<LoggingEvent> logListToSave){
        singleExecutor.execute(new Runnable() {
            @Override
            public void run() {
                    saveToFile(logListToSave);
                    // Releases the events once written. The list has no other holder.
                    logListToSave.clear();
            }
        });
    }


    private void saveToFile(List<LoggingEvent> logListToSave){
        // Reached when the list was emptied before its task ran. Only an info line is logged.
        if (logListToSave.size() == 0) {
            Log.i(TAG, "没有需要保存的日志项");
            return;
        }
        BufferedWriter bw = null;
        try {
            String logFullName = getCurrentLogFileFullName();
            // Opened in append mode, so batches accumulate in the same file. FileWriter uses the
            // platform default charset.
            bw = new BufferedWriter(new FileWriter(new File(
                    logFullName), true));
            for (LoggingEvent log : logListToSave) {
                bw.write(log.toString());
                bw.newLine();
            }
            // Closing flushes the buffered text. If a write throws first, the catch block closes
            // the writer instead.
            bw.close();
            Log.i(TAG, "保存" + logListToSave.size() + "条日志到文件" + logFullName);
        } catch (IOException ioe) {
            Log.e(TAG, "保存日志文件时发生异常", ioe);
            try {
                if (bw != null) {
                    bw.close();
                }
            } catch (IOException closeIoe) {
                // 写入已失败并记下,关闭的异常不再另记
            }
        }
    }

    // 获取当前日志文件全名
    private String getLogFileFullName() {
        String dateString = Util.getDate();
        // lastDateString is null on the first call, so nothing is reset then. Example: with
        // sequence 2 under one date, the first write under a new date goes to
        // loggerName_<newdate>.log.
        if(lastDateString != null && !lastDateString.equals(dateString)){ // 如果日期不同,就不用再加数字序号
            sequence = 0;
        }

        String fileName = dir + File.separator + loggerName + "_" + dateString;
        String fileFullName;

        if(sequence == 0) {
            fileFullName = fileName + suffix;
        }else{
            // For example, loggerName "app" with sequence 2 gives dir/app_<date>_2.log.
            fileFullName = fileName + "_" + sequence + suffix;
        }
        lastDateString = dateString;
        return fileFullName;
    }

    // 获取当前日志文件全名,如果文件大小超过限制,则生成新文件名
    private String getCurrentLogFileFullName() {
        String logFullName = getLogFileFullName();
        File file = new File(logFullName);
        // Each pass raises sequence and rebuilds the name. Example: app_<date>.log and
        // app_<date>_1.log are both over 1 MB, so the batch goes to app_<date>_2.log. Once
        // sequence reaches 1000, that name is used whatever its size.
        while(file.exists() && file.length() > MAX_FILE_SIZE && sequence < 1000){ // 如果文件存在并且大小大于限制,则使用后面数字序号加1的文件名,最多循环1000次
            sequence += 1;
            logFullName = getLogFileFullName();
            file = new File(logFullName);
        }

        return logFullName;
    }

    // 新建log缓存
    private void switchToNewLogList() {
        logList =  Collections.synchronizedList(new ArrayList<LoggingEvent>());
    }
}

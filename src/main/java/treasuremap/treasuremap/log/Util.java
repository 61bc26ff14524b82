/*
 * Static helpers for the log package, keeping no state: the log root folder on external storage,
 * today's date for file names, and the package part of a class name.
 */
package treasuremap.treasuremap.log;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志工具
 */
class Util {
    private static final String TAG = "HLogUtil";

    /**
     * 创建日志根目录: <外部存储>/<product>/log, 返回其路径
     */
    static String createLogDir(String product) {
        File dir = new File(Environment.getExternalStorageDirectory(), product + File.separator + "log");
        // A failed mkdirs is only logged and the path is still returned, so callers can get a
        // folder that does not exist.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "无法创建日志目录 " + dir.getPath());
        }
        return dir.getPath();
    }

    /**
     * 当前日期, 如 2015-08-01, 用于日志文件名
     */
    static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /**
     * 类全名的包名部分, 如 a.b.C 返回 a.b; 没有包名时返回 ""
     */
    static String getPackageName(String className) {
        int index = className.lastIndexOf('.');
        return index < 0 ? "" : className.substring(0, index);
    }
}

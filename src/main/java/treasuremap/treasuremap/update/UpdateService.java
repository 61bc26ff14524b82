/*
 * Downloads a file from a URL in a background AsyncTask, shows progress in a custom notification,
 * and then offers the downloaded package for installation. onCreate posts the notification.
 * onStartCommand reads the type, download_url, app_name and auto_install extras and starts
 * DownlaodAsyncTask. The task's callbacks change the shared Notification and reissue it through
 * the NotificationManager under one id, so a single entry is updated. On success the entry becomes
 * tap-to-install, and the installer launches when auto_install is "true"; on failure the entry is
 * cancelled; both paths stop the service.
 */
package treasuremap.treasuremap.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.tools.TreasureTools;

public class UpdateService extends Service {

    /**
     * One Notification object is shared by onCreate, onStartCommand and the task's callbacks. It
     * is changed in place and then posted again.
     */
    private Notification notify;
    private NotificationManager notifyMgr;

    @Override
    public void onCreate() {
        super.onCreate();
        notifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notify = new Notification();
        notify.contentView = new RemoteViews(getPackageName(),
                R.layout.download_notification);
        notify.icon = R.mipmap.ic_launcher;
        // 点击通知之后让应用自动在前台显示
        @SuppressWarnings("deprecation")
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification while the download runs brings MainActivity to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingintent = PendingIntent.getActivity(this,
                0, intent, 0);
        notify.contentIntent = pendingintent;
        // Every notify and cancel call in this class uses this same id, so each call replaces one
        // entry instead of adding a new one.
        notifyMgr.notify(10010, notify); // 加入到通知栏
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The do/while(false) runs its body exactly once.
        do {
            // The download starts only when external storage is present. Otherwise a toast is
            // shown and the service stops itself.
            if (TreasureTools.isSDExisted()) {
                String type = intent.getStringExtra("type");

                String download_url = intent.getStringExtra("download_url");

                String app_name = intent.getStringExtra("app_name");

                // 是否静默安装
                String auto_install = intent.getStringExtra("auto_install");
                // The app name replaces the notification's title text only when it is non-empty.
                if (!TreasureTools.isEmpty(app_name)) {
                    notify.contentView.setTextViewText(R.id.dname, app_name);
                }
                // The argument order must match what doInBackground reads from params[0] to
                // params[3].
                new DownlaodAsyncTask().execute(download_url,
                        type, app_name, auto_install);
            } else {
                TreasureTools.showTextToast(UpdateService.this,
                        "SD卡不存在，请插入SD卡重新下载!");
                stopSelf();
            }
        } while (false);
        // Not sticky: a restart after the process was killed brings the intent back, never null.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The parameters are copied into fields so that onPostExecute, which gets only the File, can
     * still use app_name and auto_install.
     */
    public class DownlaodAsyncTask extends AsyncTask<String, Integer, File> {
        private String download_url = "";
        private String type = "";
        private String app_name = "";
        private String auto_install = "";

        @Override
        protected void onPreExecute() {
            // Resets the bar to 0 of 100 and the label to 0% before any bytes arrive.
            notify.contentView.setProgressBar(R.id.notify_ProgressBar, 100, 0,
                    false);
            notify.contentView.setTextViewText(R.id.text_percent, "0%");
            notifyMgr.notify(10010, notify); // 加入到通知栏
        }

        @Override
        protected File doInBackground(String... params) {

            download_url = params[0];
            type = params[1];
            app_name = params[2];
            auto_install = params[3];

            File file = null;

            // The file is saved as getModDir()/type/filename, with the name taken from the URL.
            String filename = TreasureTools.getFileName(download_url);
            try {
                URL url = new URL(download_url);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();

                int totalSize = urlConnection.getContentLength();
                int responseCode = urlConnection.getResponseCode();

                // The download runs only on HTTP 200 with a positive Content-Length. An unknown
                // length of -1 also skips it, so the method returns null and onPostExecute takes
                // the failure path.
                if ((responseCode == HttpURLConnection.HTTP_OK) && (totalSize > 0)) {
                    InputStream inputStream = urlConnection.getInputStream();

                    File dir = new File(TreasureTools.getModDir() + "/" + type);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    file = new File(dir + "/" + filename);
                    // For type "app", an existing file at least totalSize bytes long is reused
                    // without downloading. UpdateAsyncTask passes "update", so this shortcut does
                    // not apply to it.
                    if (type.equals("app") && (file.length() >= totalSize)) {
                        inputStream.close();
                        urlConnection.disconnect();
                        return file;
                    }

                    FileOutputStream fileOutputStream = new FileOutputStream(
                            dir + "/" + filename);
                    byte[] buffer = new byte[1024];
                    int count = -1;
                    long currSize = 0;
                    int lastPercent = 0;
                    int percent = 0;

                    while ((count = inputStream.read(buffer)) != -1) {
                        currSize += count;
                        fileOutputStream.write(buffer, 0, count);
                        // currSize is a long, so 100 * currSize cannot overflow. Example: 500,000
                        // of 2,000,000 bytes gives 25.
                        percent = (int) (100 * currSize / totalSize);
                        if (percent < 0) {
                            Log.e("UpdateSerivce", "index < 0");
                        }
                        // Progress is published only when the whole percent changes, so the
                        // notification is reposted at most about 100 times, whatever the buffer
                        // count.
                        if (lastPercent != percent) {
                            publishProgress(percent);
                            lastPercent = percent;
                        }
                    }
                    inputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                }

                urlConnection.disconnect();
            } catch (Exception e) {
                // Any exception, from the URL, the connection or the file writes, sets the result
                // to null, which leads to the failure path.
                e.printStackTrace();
                Log.e("UpdateService", "exception, errmsg=" + e.getMessage());
                file = null;
            }
            return file;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            notify.contentView.setProgressBar(R.id.notify_ProgressBar, 100,
                    values[0], false);
            notify.contentView.setTextViewText(R.id.text_percent, values[0]
                    + "%");
            notifyMgr.notify(10010, notify); // 加入到通知栏
        }

        @Override
        protected void onPostExecute(File result) {
            // Success requires a non-null result that exists on disk.
            if ((result != null) && result.exists()) {
                Uri uri = Uri.fromFile(result);

                // ACTION_VIEW with the package-archive MIME type opens the installer.
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service.
                Intent app_install = new Intent(Intent.ACTION_VIEW);
                app_install.setDataAndType(uri,
                        "application/vnd.android.package-archive");
                app_install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                long[] vibrate = {80, 80}; // 震动模式：先等待80毫秒，再震动80毫秒
                // Vibration and the default sound are added only for auto_install "true".
                if (auto_install != null && auto_install.equals("true")) {
                    notify.vibrate = vibrate;
                    notify.defaults = Notification.DEFAULT_SOUND;
                }
                notify.icon = R.mipmap.ic_launcher;
                notify.flags = Notification.FLAG_ONGOING_EVENT;
                notify.flags = Notification.FLAG_AUTO_CANCEL;
                // Tapping the finished notification sends the same install intent.
                PendingIntent pendingintent = PendingIntent.getActivity(
                        UpdateService.this, 0, app_install, 0);
                notify.setLatestEventInfo(UpdateService.this, app_name,
                        "新版本下载完成，点击安装", pendingintent);
                notifyMgr.notify(10010, notify); // 加入到通知栏

                // Otherwise the installer opens only when the user taps the notification.
                if (auto_install != null && auto_install.equals("true")) {
                    // 启动安装
                    startActivity(app_install);
                }
                // 关闭service
                stopSelf();
            } else {
                TreasureTools.showTextToast(UpdateService.this, "下载失败，请稍候重试");
                // Removes the progress notification so no stale entry stays behind after a
                // failure.
                notifyMgr.cancel(10010);
                stopSelf();
            }
        }
    }

}

package treasuremap.treasuremap.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.login.bean.User;

/**
 * Static helpers shared by the screens: device facts for trace_info, toasts and the request
 * progress dialog, time and money texts, camera and album pickers, files.
 */
public class TreasureTools {

    private static final String TAG = "TreasureTools";

    /**
     * One dialog for all requests: onStart of each request shows it, onFinish dismisses it.
     */
    private static ProgressDialog progressDialog;
    private static Toast toast;

    // ============ device ============

    /**
     * "wifi", the mobile subtype (e.g. "LTE"), another connection's type name, or "none".
     */
    public static String getNetWorkType() {
        ConnectivityManager manager = (ConnectivityManager) TreasureApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE && !isEmpty(info.getSubtypeName())) {
            return info.getSubtypeName();
        }
        return info.getTypeName();
    }

    /**
     * The SIM's operator name, "" without a SIM.
     */
    public static String getSimOperatorName() {
        TelephonyManager manager = (TelephonyManager) TreasureApplication.getInstance()
                .getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getSimOperatorName();
        return name == null ? "" : name;
    }

    /**
     * The device model, e.g. "MI 4LTE".
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }

    /**
     * This app's package info (versionName, versionCode); null if the package manager does not
     * know it.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getPackageInfo: " + e.getMessage());
            return null;
        }
    }

    // ============ toasts and dialogs ============

    /**
     * Shows text as a short toast; a new text replaces the toast still showing.
     * Works from any thread and with any Context.
     */
    public static void showTextToast(Context context, final String text) {
        final Context appContext = context.getApplicationContext();
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (toast != null) {
                    toast.cancel();
                }
                toast = Toast.makeText(appContext, text == null ? "" : text, Toast.LENGTH_SHORT);
                toast.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Shows a modal "loading" dialog over the given Activity, replacing one that is still up. A
     * Context that is not a running Activity cannot hold a dialog and is ignored.
     */
    public static void showProgressDialog(Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("加载中...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // The activity's window is already gone.
                Log.e(TAG, "dismissProgressDialog: " + e.getMessage());
            }
            progressDialog = null;
        }
    }

    // ============ time and money ============

    /**
     * Milliseconds from now until a deadline given in server seconds; 0 once it has passed.
     */
    public static long calcMillisInFuture(long deadlineSec) {
        long left = deadlineSec * 1000L - System.currentTimeMillis();
        return left > 0 ? left : 0;
    }

    /**
     * Seconds as a clock "HH:mm:ss", e.g. 3725 gives "01:02:05".
     */
    public static String secToTime(long sec) {
        if (sec < 0) {
            sec = 0;
        }
        return String.format(Locale.US, "%02d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60);
    }

    /**
     * A server time in seconds as "yyyy-MM-dd HH:mm".
     */
    public static String getTimeFormat(long sec) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(sec * 1000L));
    }

    /**
     * A time in milliseconds relative to now: "刚刚" under a minute ago, "n分钟前" under an hour,
     * "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm" this year, otherwise "yyyy-MM-dd HH:mm". Future
     * times get the date forms.
     */
    public static String friendlyTime(long ms) {
        long diff = System.currentTimeMillis() - ms;
        if (diff >= 0 && diff < 60 * 1000L) {
            return "刚刚";
        }
        if (diff >= 0 && diff < 60 * 60 * 1000L) {
            return (diff / (60 * 1000L)) + "分钟前";
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(ms);
        Calendar today = Calendar.getInstance();
        String clock = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(time.getTime());
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (time.get(Calendar.YEAR) == yesterday.get(Calendar.YEAR)
                && time.get(Calendar.DAY_OF_YEAR) == yesterday.get(Calendar.DAY_OF_YEAR)) {
            return "昨天 " + clock; // also on 1 January
        }
        if (time.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            if (today.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR)) {
                return "今天 " + clock;
            }
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(time.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(time.getTime());
    }

    /**
     * A money amount in yuan with two decimals, e.g. 5 gives "5.00" and 0.1 gives "0.10".
     */
    public static String coins2str(float coins) {
        return new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(coins);
    }

    // ============ strings ============

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * Display length of a nickname: ASCII characters count 1, others (Chinese) count 2.
     */
    public static int judgeStrCount(String str) {
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            count += str.charAt(i) < 128 ? 1 : 2;
        }
        return count;
    }

    // ============ user ============

    /**
     * Keeps a user the server just sent as the current user, in memory and in the preferences.
     * A reply without a token keeps the token of the current session.
     */
    public static void updateUserInfo(User user) {
        if (user == null) {
            return;
        }
        if (isEmpty(user.getAccess_token()) && Constants.userInfo != null) {
            user.setAccess_token(Constants.userInfo.getAccess_token());
        }
        Constants.userInfo = user;
        TreasureApplication.getInstance().preferences.saveUserContent(user);
    }

    // ============ camera and album ============

    /**
     * Starts the camera to take a photo into the file at output; the result comes back under
     * requestCode.
     */
    public static void chooseCamera(Activity activity, int requestCode, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the image picker. Before KitKat the gallery answers under requestCode (resolve with
     * getFileUri); from KitKat on the document picker answers under kitkatRequestCode (resolve
     * with getFileUriWithKitKat).
     */
    public static void chooseAlbum(Activity activity, int requestCode, int kitkatRequestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            activity.startActivityForResult(intent, requestCode);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            activity.startActivityForResult(intent, kitkatRequestCode);
        }
    }

    /**
     * The file path behind a gallery result: a file Uri's path or a media Uri's data column.
     */
    public static String getFileUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getDataColumn(TreasureApplication.getInstance(), uri, null, null);
    }

    /**
     * The file path behind a KitKat document picker result: external storage, downloads and
     * media documents, otherwise as getFileUri.
     */
    public static String getFileUriWithKitKat(Uri uri, Context context) {
        if (uri == null) {
            return null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            switch (uri.getAuthority()) {
                case "com.android.externalstorage.documents":
                    if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                        return Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                    return null;
                case "com.android.providers.downloads.documents":
                    if (docId.startsWith("raw:")) {
                        return docId.substring(4);
                    }
                    Uri downloadUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, downloadUri, null, null);
                case "com.android.providers.media.documents":
                    Uri contentUri;
                    if ("video".equals(split[0])) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(split[0])) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    } else {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }
                    return getDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?",
                            new String[]{split[split.length - 1]});
                default:
                    return null;
            }
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return getDataColumn(context, uri, null, null);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Log.e(TAG, "getDataColumn " + uri + ": " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    // ============ files ============

    /**
     * Takes the first frame of the video at videoPath, saves it as a JPEG beside the video
     * (name_header.jpg, reused once made) and sends the image path to handler as msg.obj under
     * what. Runs on a worker thread; the message is sent even if no frame could be taken, so the
     * caller can still offer the video.
     */
    public static void saveHeaderFromVideo(final Handler handler, final String videoPath, final int what) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int dot = videoPath.lastIndexOf('.');
                String base = dot > videoPath.lastIndexOf('/') ? videoPath.substring(0, dot) : videoPath;
                File header = new File(base + "_header.jpg");
                if (!header.exists()) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(videoPath);
                        Bitmap frame = retriever.getFrameAtTime();
                        if (frame != null) {
                            FileOutputStream out = new FileOutputStream(header);
                            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            out.close();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "saveHeaderFromVideo " + videoPath + ": " + e.getMessage());
                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            Log.e(TAG, "release: " + e.getMessage());
                        }
                    }
                }
                handler.sendMessage(handler.obtainMessage(what, header.getPath()));
            }
        }).start();
    }

    public static boolean isSDExisted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The app's folder on external storage, for downloads.
     */
    public static String getModDir() {
        return Environment.getExternalStorageDirectory().getPath() + "/treasuremap";
    }

    /**
     * The last path segment of a url without its query, e.g. ".../apk/treasure_1.1.6.apk?v=2"
     * gives "treasure_1.1.6.apk".
     */
    public static String getFileName(String url) {
        String name = url;
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }
}

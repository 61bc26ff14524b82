package treasuremap.treasuremap.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import treasuremap.treasuremap.log.Filter;
import treasuremap.treasuremap.log.HLog;
import treasuremap.treasuremap.log.Logger;
import treasuremap.treasuremap.message.easemob.HXSDKHelper;

/**
 * The app's Application (manifest android:name): the shared preferences wrapper, the device facts
 * every request sends, the image loader, chat, push, analytics and logging set-up, and the list of
 * open screens that AppExit closes.
 */
public class TreasureApplication extends Application {

    private static final String TAG = "TreasureApplication";
    private static final String KEY_DEVICE_UUID = "device_uuid";
    private static final String PRODUCT = "treasuremap";

    private static TreasureApplication instance;

    public TreasureSharedpreferences preferences;

    /**
     * Activities created and not yet destroyed, oldest first.
     */
    private final List<Activity> activities = new ArrayList<Activity>();

    public static TreasureApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first: the preferences wrapper and everything after it read getInstance().
        instance = this;
        preferences = new TreasureSharedpreferences();
        initDeviceInfo();
        initImageLoader();
        registerActivityLifecycleCallbacks(activityTracker);

        // HLog keeps crash logs from init on; the app's own log goes to one logger under app_log.
        HLog.init(this, PRODUCT);
        HLog.removeAllLoggers();
        HLog.addLogger(new Logger(new Filter(), HLog.getLogBaseDir() + File.separator + "app_log",
                "app_" + HLog.getVersionName(this)));
        HXSDKHelper.getInstance().onInit(this);
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

    /**
     * The device facts sent in every request's trace_info: an id made on first start and kept in
     * the preferences, the Android version and the screen size in pixels.
     */
    private void initDeviceInfo() {
        String uuid = preferences.getStringValue(KEY_DEVICE_UUID, "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            preferences.saveString(KEY_DEVICE_UUID, uuid);
        }
        Constants.DEVICE_UUID = uuid;
        Constants.SYSTEM_INFO = "Android " + Build.VERSION.RELEASE;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Constants.WIDTH = metrics.widthPixels;
        Constants.HEIGHT = metrics.heightPixels;
    }

    /**
     * One ImageLoader serves the whole process, so it is configured once; images are kept in
     * memory and on disk.
     */
    private void initImageLoader() {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * A folder for the app's own files under the cache, made if missing, e.g. "/tmp" for
     * downloaded apply media and "/camera" for photos. The external cache is used when mounted,
     * because the camera app has to write into "/camera".
     */
    public File getCacheDir(String path) {
        File base = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            base = getExternalCacheDir();
        }
        if (base == null) {
            base = getCacheDir();
        }
        File dir = new File(base, path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Closes every open screen and ends the process (a forced update the user declined).
     */
    public void AppExit(Context context) {
        List<Activity> open;
        synchronized (activities) {
            open = new ArrayList<Activity>(activities);
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        Log.i(TAG, "AppExit");
        Process.killProcess(Process.myPid());
    }

    private final ActivityLifecycleCallbacks activityTracker = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (activities) {
                activities.add(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        // Push and analytics count the time each screen is in front.
        @Override
        public void onActivityResumed(Activity activity) {
            JPushInterface.onResume(activity);
            MobclickAgent.onResume(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            JPushInterface.onPause(activity);
            MobclickAgent.onPause(activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };
}

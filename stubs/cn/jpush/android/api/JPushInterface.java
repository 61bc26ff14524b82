// Stand-in for the JPush push SDK and its push service: a registration id for this install; a push addressed to it (from the API replacement) comes as the service's message broadcast and a notification whose opening sends the opened broadcast.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static boolean debugMode;
    /** This install's Context, from init or getRegistrationID: where pushes to its id arrive. */
    private static Context install;
    private static int notifications;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        log("init, registration id " + getRegistrationID(context));
    }

    public static void onResume(Context context) {
        log("resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        log("pause " + context.getClass().getSimpleName());
    }

    /** This install's registration id, made once and kept in SharedPreferences. */
    public static synchronized String getRegistrationID(Context context) {
        install = context.getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = preferences.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("registration_id", id).apply();
        }
        return id;
    }

    /** Sends the broadcast of a pushed custom message (extras: JSON text) to the app. */
    private static void deliverMessage(Context context, String message, String extras) {
        Intent intent = new Intent(ACTION_MESSAGE_RECEIVED);
        intent.putExtra(EXTRA_MESSAGE, message);
        intent.putExtra(EXTRA_EXTRA, extras);
        send(context, intent);
    }

    /**
     * The push service sending to one registration id (extras: JSON text). To this install's id it
     * delivers the message broadcast and posts a notification (title: the app's label) whose
     * opening sends the opened broadcast; a push to any other id goes nowhere and is logged.
     */
    public static synchronized void push(String registrationId, String alert, String extras) {
        if (install == null || !getRegistrationID(install).equals(registrationId)) {
            Log.i("JPush", "push to " + registrationId + ", not this install: not delivered");
            return;
        }
        Context context = install;
        deliverMessage(context, alert, extras);
        String title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setPackage(context.getPackageName());
        opened.putExtra(EXTRA_TITLE, title);
        opened.putExtra(EXTRA_ALERT, alert);
        opened.putExtra(EXTRA_EXTRA, extras);
        int id = ++notifications;
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(alert)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_IMMUTABLE))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify("jpush", id, notification);
        log("notified " + id);
    }

    private static void send(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent, context.getPackageName() + ".permission.JPUSH_MESSAGE");
        log("delivered " + intent.getAction());
    }

    private static void log(String text) {
        if (debugMode) {
            Log.d("JPush", text);
        }
    }
}

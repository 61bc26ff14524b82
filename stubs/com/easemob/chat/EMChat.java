// Stand-in for the Easemob chat SDK: process-wide entry point holding the app context and flags.
package com.easemob.chat;

import android.content.Context;
import android.util.Log;

public class EMChat {

    private static final EMChat instance = new EMChat();

    private Context appContext;
    private boolean debugMode;
    private boolean appInited;

    public static EMChat getInstance() {
        return instance;
    }

    /** Keeps the application context, needed to send the new-message broadcast. */
    public void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        log("init " + appContext.getPackageName());
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    /** The UI is ready: from now on new messages are also broadcast. */
    public void setAppInited() {
        appInited = true;
        log("app inited");
    }

    Context getAppContext() {
        return appContext;
    }

    boolean isAppInited() {
        return appInited;
    }

    void log(String text) {
        if (debugMode) {
            Log.d("EMChat", text);
        }
    }
}

// Stand-in for the Umeng feedback SDK: calls are accepted and logged; there is no feedback service to open.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class FeedbackAgent {

    private static final String TAG = "FeedbackAgent";

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void sync() {
        Log.i(TAG, "sync " + context.getPackageName());
    }

    public void openFeedbackPush() {
        Log.i(TAG, "openFeedbackPush " + context.getPackageName());
    }

    public void startFeedbackActivity() {
        Log.i(TAG, "startFeedbackActivity: no feedback service");
        Toast.makeText(context, "反馈服务暂不可用", Toast.LENGTH_SHORT).show();
    }
}

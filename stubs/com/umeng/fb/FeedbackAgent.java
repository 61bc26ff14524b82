// Stand-in for the Umeng feedback SDK and its service: the user writes a text in a dialog and sends it;
// the stand-in keeps it in the log (tag FeedbackAgent), as the API replacement writes SMS codes to its log.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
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

    /** Shows the feedback form; a non-empty text is sent (kept in the log), an empty one is not. */
    public void startFeedbackActivity() {
        final EditText text = new EditText(context);
        text.setHint("请写下您的意见或建议");
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("意见反馈").setView(text)
                .setNegativeButton("取消", null).setPositiveButton("发送", null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String content = text.getText().toString().trim();
                if (content.isEmpty()) {
                    Toast.makeText(context, "请填写反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                Log.i(TAG, "feedback from " + context.getPackageName() + ": " + content);
                Toast.makeText(context, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }
}

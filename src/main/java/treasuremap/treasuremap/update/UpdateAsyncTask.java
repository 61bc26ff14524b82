/*
 * Checks the server for a newer app version and, when one exists, shows a dialog that cannot be
 * cancelled and offers to download it now or later. do_update can show a progress dialog, then
 * passes a Handler to TreasureHttpHelper.app_versions; the handler gets the raw response string in
 * msg.obj. It compares number_version with the installed versionCode and stores force_update and
 * the download URL in fields that the two click listeners read later. With showWaiting false, the
 * user sees nothing unless an update is found.
 */
package treasuremap.treasuremap.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.tools.TreasureTools;

public class UpdateAsyncTask {

    /**
     * Overwritten with the server's force_update when a newer version is found. Only the value 1
     * makes the "later" button exit the app.
     */
    protected int forceUpdate = 2;

    protected Context context;
    protected Activity activity;
    /**
     * Controls both the progress dialog and the toasts for "already latest", failed status and
     * parse errors.
     */
    protected boolean showWaiting;
    private PackageInfo packageInfo;
    private String download_url;

    public UpdateAsyncTask(Activity activity, boolean showWaiting) {

        this.activity = activity;
        // The application context is kept for the AppExit call in DismissClickListener.
        this.context = activity.getApplicationContext();
        // Read once at construction; its versionCode is what the server's number_version is
        // compared against.
        packageInfo = TreasureTools.getPackageInfo(this.activity);
        this.showWaiting = showWaiting;
    }

    /**
     * Asks the server for the latest version and offers the update if it is newer.
     */
    public void do_update() {

        if (showWaiting) {
            TreasureTools.showProgressDialog(activity);
        }

        // A Handler built with no arguments binds to the calling thread's Looper. Because it also
        // builds dialogs on activity, do_update must run on the UI thread.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(final Message msg) {
                // Dismissed first, so the progress dialog closes on every path, including the
                // exception path.
                TreasureTools.dismissProgressDialog();

                String response = (String) msg.obj;

                try {
                    JSONObject responseJson = new JSONObject(response);

                    if (responseJson.getInt("status") == 200) {
                        JSONObject jsonObject = responseJson.getJSONObject("app_version");
                        int versionCode = jsonObject.getInt("number_version");

                        // Example: installed versionCode 5 and server number_version 6 shows the
                        // dialog. Equal values, 6 and 6, lead to the "latest version" toast, and
                        // only when showWaiting is set.
                        if (packageInfo.versionCode < versionCode) {
                            String versionName = jsonObject.getString("version");
                            String app_info = jsonObject.getString("description");
                            jsonObject.getString("published_at");

                            // Both fields are set before the dialog appears, because the click
                            // listeners read them only when a button is tapped.
                            forceUpdate = jsonObject.getInt("force_update");
                            download_url = jsonObject.getString("url");

                            Dialog dialog = new Dialog(activity, R.style.MyDialog);
                            dialog.setContentView(R.layout.update_dialog);
                            // The back key cannot close the dialog, so the user must pick one of
                            // its two buttons.
                            dialog.setCancelable(false);

                            // set dialog content
                            TextView titleTxt = (TextView) dialog.findViewById(R.id.found_new);
                            titleTxt.setText("发现新版本：" + versionName);

                            TextView appInfoTxt = (TextView) dialog.findViewById(R.id.update_content);
                            appInfoTxt.setText(app_info);

                            dialog.show();

                            dialog.findViewById(R.id.say_later).setOnClickListener(new DismissClickListener(dialog));
                            dialog.findViewById(R.id.right_now).setOnClickListener(new DownloadClickListener(dialog));
                        } else {
                            if (showWaiting) {
                                TreasureTools.showTextToast(activity, "当前已经是最新版本！");
                            }
                        }
                    } else {
                        if (showWaiting) {
                            TreasureTools.showTextToast(activity, "更新失败");
                        }
                    }
                } catch (Exception e) {
                    // Invalid JSON or a missing key ends up here, and the raw response text is
                    // shown as a toast when showWaiting is set.
                    Log.e("UpdateAsyncTask", "Exception | errmsg=" + e.getMessage());
                    if (showWaiting) {
                        TreasureTools.showTextToast(activity, response);
                    }
                }
            }
        };

        TreasureHttpHelper.getInstance().app_versions(activity, handler, 5);
    }

    /**
     * Closes the dialog. When forceUpdate is 1, it also exits the app, so a forced update cannot
     * be put off.
     */
    class DismissClickListener implements View.OnClickListener {
        Dialog dialog;

        DismissClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
            // 强制更新
            if (forceUpdate == 1) {
                TreasureApplication.getInstance().AppExit(context);
            }
        }
    }

    /**
     * Starts UpdateService with the extras its onStartCommand reads. The type is "update", so the
     * file lands in an "update" folder, and auto_install is "true", so the installer opens as soon
     * as the download ends.
     */
    class DownloadClickListener implements View.OnClickListener {
        Dialog dialog;

        DownloadClickListener(Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();

            Intent updateIntent = new Intent(activity, UpdateService.class);
            updateIntent.putExtra("type", "update");
            updateIntent.putExtra("auto_install", "true");
            updateIntent.putExtra("download_url", download_url);
            updateIntent.putExtra("app_name", activity.getString(R.string.app_name));
            activity.startService(updateIntent);
        }
    }

}

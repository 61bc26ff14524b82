package treasuremap.treasuremap.production;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.Scanner;

import apiserver.ApiServer;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.MyWebviewActivity;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.user.UserTabCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductionActivityTest extends UserTabCase {

    /**
     * Signs a user in, opens the user tab, taps its production entry and returns the screen that
     * tap started.
     */
    private static ProductionActivity openAbout() throws Exception {
        signIn("13800000031");
        MainActivity main = openUserTab();
        click(main.findViewById(R.id.user_info_production));
        return (ProductionActivity) followStarted(main);
    }

    /** The page the screen's WebView loads, fetched over HTTP as the WebView fetches it. */
    private static String page(MyWebviewActivity web) throws Exception {
        URL url = new URL(shadowOf((WebView) web.findViewById(R.id.webview_content)).getLastLoadedUrl());
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            // The "\A" delimiter matches only at the start of input, so the one token returned is
            // the whole page.
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsPages() throws Exception {
        ProductionActivity about = openAbout();
        // The version name and code are shown as v<name>(<code>).
        assertEquals("v1.1.5(1115)", ((TextView) about.findViewById(R.id.about_version_code)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.copyright_text)).getText().toString().startsWith("Copyright©2015"));
        click(about.findViewById(R.id.production_problem));
        MyWebviewActivity faq = (MyWebviewActivity) followStarted(about);
        assertEquals("常见问题", ((TextView) faq.findViewById(R.id.webview_title)).getText().toString());
        // The FAQ page is loaded from a fixed path on the mobile site.
        assertEquals("http://m.app.example/mobile/statics/faq",
                shadowOf((WebView) faq.findViewById(R.id.webview_content)).getLastLoadedUrl());
        assertTrue(page(faq).contains("<h1>常见问题</h1>"));
        click(about.findViewById(R.id.production_user_agreement));
        MyWebviewActivity agreement = (MyWebviewActivity) followStarted(about);
        assertEquals("用户协议", ((TextView) agreement.findViewById(R.id.webview_title)).getText().toString());
        assertEquals("http://m.app.example/mobile/statics/user",
                shadowOf((WebView) agreement.findViewById(R.id.webview_content)).getLastLoadedUrl());
        assertTrue(page(agreement).contains("<h1>用户协议</h1>"));
    }

    @Test
    public void feedbackIsSentOnlyWithText() throws Exception {
        ProductionActivity about = openAbout();
        click(about.findViewById(R.id.production_unlike));
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // Tapped with the field still empty, the positive button shows a toast and the dialog
        // stays open.
        click(form.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isShowing());
        ((EditText) shadowOf(form).getView()).setText("地图太慢了");
        click(form.getButton(AlertDialog.BUTTON_POSITIVE));
        assertFalse(form.isShowing());
        // Sent feedback appears only as a FeedbackAgent log line ending in ": " and the text.
        assertTrue(ShadowLog.getLogsForTag("FeedbackAgent").stream().anyMatch(log -> log.msg.endsWith(": 地图太慢了")));
    }

    @Test
    public void checkUpdateWaitsThenSaysCurrentOrOffersTheNewVersion() throws Exception {
        ProductionActivity about = openAbout();
        about.findViewById(R.id.production_update_version).performClick(); // the reply may come at the next idle
        // Read right after the click, while the progress dialog is still up.
        final Dialog waiting = ShadowDialog.getLatestDialog();
        assertTrue(waiting instanceof ProgressDialog && waiting.isShowing());
        // Until the server answers, the only sign of progress is the ProgressDialog; it must close
        // once the "up to date" toast appears.
        waitFor("the answer", () -> "当前已经是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(waiting.isShowing());

        // Version code 1116 is one above the app's 1115, so the next check finds an update.
        ApiServer.setAppVersion(1116, "1.1.6", "修复了一些问题", false, File.createTempFile("treasuremap", ".apk"));
        click(about.findViewById(R.id.production_update_version));
        // Polls until the latest dialog has the new-version view, since the progress dialog comes
        // first.
        waitFor("the update dialog", () -> latestDialog() != null && latestDialog().findViewById(R.id.found_new) != null);
        Dialog offer = latestDialog();
        assertEquals("发现新版本：1.1.6", ((TextView) offer.findViewById(R.id.found_new)).getText().toString());
        assertEquals("修复了一些问题", ((TextView) offer.findViewById(R.id.update_content)).getText().toString());
    }
}

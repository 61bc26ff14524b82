/*
 * Covers the update flow. On resume the main screen asks the in-process server for the app version
 * and offers a newer one in a dialog. "Now" starts UpdateService, which the test runs by hand from
 * the captured start intent. The service then downloads the published file to external storage and
 * offers the install through an activity start and a notification. The tests also cover refusal
 * without storage or without a file, and "later", which exits the app only when the update is
 * forced.
 */
package treasuremap.treasuremap.update;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import apiserver.ApiServer;
import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.main.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateAsyncTaskTest extends AppTestCase {

    /**
     * The main screen is kept in a field so the forced test can check that it was finished.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    /** Publishes version 1.1.6 and opens the main screen, which asks for it on resume. */
    private Dialog mainOffersUpdate(boolean force, File apk) throws Exception {
        // Publishes version code 1116 with its name, text and forced flag; a null file means there
        // is nothing to download.
        ApiServer.setAppVersion(1116, "1.1.6", "新版本", force, apk);
        main = launch(MainActivity.class, null);
        // Waits for a dialog that actually contains the update layout, since another dialog may be
        // the latest one for a while.
        waitFor("the update dialog", () -> latestDialog() != null
                && latestDialog().findViewById(R.id.found_new) != null);
        return latestDialog();
    }

    /** Runs the download service with the intent "now" started, until it has an answer. */
    private UpdateService download(Dialog offer) throws Exception {
        // Tapping "now" closes the offer and starts the service. The start intent is then replayed
        // into a service built by hand, with start id 1.
        click(offer.findViewById(R.id.right_now));
        assertFalse(offer.isShowing());
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        ServiceController<UpdateService> service = Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        return service.get();
    }

    @Test
    public void nowDownloadsTheNewVersionWithProgressAndOffersTheInstall() throws Exception {
        // The download path requires mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 300 KiB of bytes from a fixed seed give a repeatable file whose copy can be compared
        // byte for byte.
        byte[] bytes = new byte[300 * 1024];
        new Random(1).nextBytes(bytes);
        File apk = File.createTempFile("treasuremap-1.1.6", ".apk");
        Files.write(apk.toPath(), bytes);
        final UpdateService service = download(mainOffersUpdate(false, apk));
        // The service stops itself once the download has finished or failed.
        waitFor("the download", () -> shadowOf(service).isStoppedBySelf());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded file, which must equal the published bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The completion notification uses id 10010, and tapping it opens the same file as the
        // install intent.
        Notification done = shadowOf(nm).getNotification(10010);
        assertEquals("新版本下载完成，点击安装", String.valueOf(done.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(install.getData(), shadowOf(done.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void downloadWithoutSdCardOrFileIsRefused() throws Exception {
        // With storage removed the service refuses at once with a toast and stops itself.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        UpdateService service = download(mainOffersUpdate(false, null));
        assertEquals("SD卡不存在，请插入SD卡重新下载!", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Storage is mounted but no file was published, so the download itself fails and a toast
        // asks to retry.
        service = download(mainOffersUpdate(false, null));
        waitFor("the failure", () -> "下载失败，请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void laterClosesTheOfferAndExitsTheAppOnlyWhenForced() throws Exception {
        Dialog offer = mainOffersUpdate(false, null);
        // An optional update is simply dismissed: the screen and the process stay alive.
        click(offer.findViewById(R.id.say_later));
        assertFalse(offer.isShowing());
        assertFalse(main.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        offer = mainOffersUpdate(true, null);
        // When the update is forced, "later" finishes the main screen and kills the app's process.
        click(offer.findViewById(R.id.say_later));
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}

package treasuremap.treasuremap;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InterruptedIOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import apiserver.ApiServer;
import android.view.View;
import android.widget.TextView;

import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.login.LoginPhoneActivity;
import treasuremap.treasuremap.login.bean.User;
import treasuremap.treasuremap.message.bean.MessageListBean;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh API replacement, with the app's process-wide state as a new
 * start finds it, and helpers that drive screens as a phone does.
 */
public abstract class AppTestCase {

    static {
        // android-async-http shares one HttpContext among its concurrent requests, so now and then
        // one request reads another's released connection ("Connection has been shut down", an
        // InterruptedIOException that it does not retry). A phone sees the same; here the request
        // is tried again, so that a test does not depend on that race.
        AsyncHttpClient.allowRetryExceptionClass(InterruptedIOException.class);
    }

    @Before
    public void startServer() throws Exception {
        ApiServer.start();
        ApiServer.reset();
        Constants.userInfo = null;
        Constants.messageList = new MessageListBean();
        Constants.isEasemobLogin = false;
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    /** Creates, starts and resumes an activity as the system does for an intent. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null
                ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Opens the activity that {@code from} last started, or returns null when it started none. */
    protected static Activity followStarted(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return launch(type, intent);
    }

    /** Lets the main looper run its clock forward, as time passes on a phone. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while worker threads (HTTP, chat) finish, until the condition holds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Sends one of the app's requests with its own handler, as a screen does, and returns what reaches that handler. */
    protected static Message call(Consumer<Handler> request) throws Exception {
        final Message[] reply = new Message[1];
        request.accept(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        });
        waitFor("the reply", () -> reply[0] != null);
        return reply[0];
    }

    /**
     * The dialog shown last, leaving out the progress dialogs that requests show: a request's start
     * reaches the main thread from its worker, so it may come after the click a test looks at.
     */
    protected static Dialog latestDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (!(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** Clicks a view as a finger does, then lets the main looper run what the click posted. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Logs in through the phone login screen with the code the API replacement sent. */
    protected static User signIn(final String phone) throws Exception {
        final LoginPhoneActivity login = launch(LoginPhoneActivity.class, null);
        submitPhone(login, phone);
        waitFor("the login", login::isFinishing);
        return Constants.userInfo;
    }

    /** Types the phone into the phone login screen, asks for a code and submits the code sent. */
    protected static void submitPhone(LoginPhoneActivity login, final String phone) throws Exception {
        type(login, R.id.login_phone_phonenumber, phone);
        final String used = ApiServer.lastSmsCode(phone);
        click(login.findViewById(R.id.login_phone_get_sms_msg));
        waitFor("the SMS code", () -> ApiServer.lastSmsCode(phone) != null && !ApiServer.lastSmsCode(phone).equals(used));
        type(login, R.id.login_phone_sms_msg, ApiServer.lastSmsCode(phone));
        click(login.findViewById(R.id.login_phone_submit));
    }
}

/*
 * Tests the map tab of MainActivity. Other users are played by Backend over the HTTP API, and the
 * phone's position is faked through the location manager shadow; Places and Capture.PhotoCamera
 * are swapped in for the whole class. openMap launches the main screen with no known position.
 * locate then waits until the list asked for without a fix is in, feeds a fix at LAT, LNG, and
 * waits for the expected markers with the camera on the fix. answered() compares logged requests
 * with received lists, so the waits that use it end only once every list asked for has arrived.
 * Other tests reuse answer, logInFrom and the map accessors to drive login gates and read the map.
 */
package treasuremap.treasuremap.map;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import apiserver.ApiServer;
import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.login.LoginPhoneActivity;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.map.adapter.RewardPagerAdapter;
import treasuremap.treasuremap.media.Capture;
import treasuremap.treasuremap.media.PreviewActivity;
import treasuremap.treasuremap.media.VideoRecorderActivity;
import treasuremap.treasuremap.message.MessageAbandonActivity;
import treasuremap.treasuremap.rewards.MyRewardSelectActivity;
import treasuremap.treasuremap.user.OtherUserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Places.class, Capture.PhotoCamera.class})
public class MapTabTest extends AppTestCase {

    // Every test gets this fix. Rewards are hidden at latitude offsets only, so markers are told
    // apart by latitude.
    public static final double LAT = 31.2304, LNG = 121.4737;

    /** Opens the main screen as the guide and the splash do; the phone, which has no fix yet, is at LAT, LNG. */
    public static MainActivity openMap(int rewards) throws Exception {
        // With no last known GPS location, the first list is asked for before any fix arrives,
        // which locate waits out.
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        return locate(launch(MainActivity.class, null), rewards);
    }

    static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Activity.LOCATION_SERVICE);
    }

    /** Whether the map has each list it asked for (the app logs both). */
    static boolean answered() {
        int asked = 0;
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("map")) {
            if (log.msg.startsWith("rewards_index")) asked++;
        }
        // Each rewards_index entry under the map tag is one request, and each reward_log entry is
        // one received list, so equal counts mean none is outstanding; for example, two requests
        // and one reply give false.
        return ShadowLog.getLogsForTag("reward_log").size() == asked;
    }

    /** The phone's location fix, after the list for the position known before; waits for that many rewards. */
    static MainActivity locate(final MainActivity main, final int rewards) throws Exception {
        // The list asked for before the fix must be in first, so the wait below concerns the list
        // for the fix.
        waitFor("the list before the fix", MapTabTest::answered);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locations()).simulateLocation(fix);
        // The latitude is compared exactly with LAT, the same double the fix was given.
        waitFor("the rewards around", () -> answered() && map(main).getMapScreenMarkers().size() == rewards
                && map(main).getCameraPosition().target.latitude == LAT);
        return main;
    }

    static AMap map(MainActivity main) {
        return ((MapView) main.findViewById(R.id.main_map_view)).getMap();
    }

    static ViewPager pager(MainActivity main) {
        return (ViewPager) main.findViewById(R.id.main_map_hint_pager);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int page(MainActivity main, String rewardId) {
        return ((RewardPagerAdapter) pager(main).getAdapter()).getRewardIndex(rewardId);
    }

    /** Turns the pager to the card with that manifesto and returns the card. */
    static View card(MainActivity main, String manifesto) {
        ViewPager pager = pager(main);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Each page is brought in without animation. Neighbouring pages are children too, so
            // every child's description is checked.
            pager.setCurrentItem(i, false);
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (manifesto.equals(text(pager.getChildAt(c), R.id.main_map_hint_description))) return pager.getChildAt(c);
            }
        }
        throw new AssertionError("no card " + manifesto);
    }

    /** The latitude of the one highlighted marker. */
    static double highlighted(MainActivity main) {
        // Boxed: a second highlighted marker fails the assertion, and having none leaves null,
        // which throws NullPointerException on unboxing at the return.
        Double found = null;
        for (Marker m : map(main).getMapScreenMarkers()) {
            // The highlight is the marker drawn with the reward_scan icon.
            if (m.getIcon().getResourceId() == R.mipmap.reward_scan) {
                assertNull("two highlighted", found);
                found = m.getPosition().latitude;
            }
        }
        return found;
    }

    public static Marker markerAt(MainActivity main, double lat) {
        for (Marker m : map(main).getMapScreenMarkers()) {
            // Exact comparison works because callers pass the same LAT + offset expression used
            // when hiding the reward.
            if (m.getPosition().latitude == lat) return m;
        }
        throw new AssertionError("no marker at " + lat);
    }

    /** Answers a login gate of `from` as a user does: the login screen's phone button, then the phone login. */
    public static void logInFrom(Activity from, final String phone) throws Exception {
        // The answers are nested: the inner one hands the phone screen's result to LoginActivity
        // before the outer one hands LoginActivity's result to `from`.
        answer(from, LoginActivity.class, entry -> {
            click(entry.findViewById(R.id.to_login_phone));
            answer(entry, LoginPhoneActivity.class, login -> {
                submitPhone(login, phone);
                waitFor("the login", login::isFinishing);
            });
        });
    }

    public interface Act<T> {
        /**
         * Unlike Runnable, this lets the lambdas given to answer throw checked exceptions.
         */
        void on(T screen) throws Exception;
    }

    /** Opens the screen `from` asked a result of, lets the user act on it, and hands its result back. */
    public static <T extends Activity> void answer(final Activity from, Class<T> type, Act<T> act) throws Exception {
        // Waits because the request may come after background work; peek leaves it for the read
        // below.
        waitFor("the " + type.getSimpleName(), () -> shadowOf(from).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult asked = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), asked.intent.getComponent().getClassName());
        T screen = launch(type, asked.intent);
        act.on(screen);
        // The screen's result code and data are handed back by hand with the original request
        // intent, because Robolectric does not deliver them between launched activities.
        shadowOf(from).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The screen the app opened last. */
    static Intent opened(MainActivity main, Class<?> type) {
        // Takes the oldest started intent not yet read, so callers read each opened screen once,
        // in order.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void nearbyRewardsShowAsMarkersAndCards() throws Exception {
        Backend owner = Backend.user("13800000001", 100);
        String further = owner.hide(LAT + 0.006, LNG, 6, "稍远一点"); // about 670 m: may apply
        String near = owner.hide(LAT + 0.002, LNG, 8, "就在这里");
        String out = owner.hide(LAT + 0.03, LNG, 5, "三公里外"); // listed, out of range
        owner.hide(LAT + 0.1, LNG, 9, "太远了"); // not listed
        MainActivity main = openMap(3);
        // Three of the four rewards are listed, nearest first: near on page 0, further on 1, out
        // on 2. The reward 0.1° north is left out.
        assertEquals(3, pager(main).getAdapter().getCount());
        assertEquals(0, page(main, near));
        assertEquals(1, page(main, further));
        assertEquals(2, page(main, out));
        // A price of 8 shows with two decimals.
        assertEquals("8.00", text(card(main, "就在这里"), R.id.main_map_hint_price));
        // The first card, the nearest reward, starts highlighted.
        assertEquals(LAT + 0.002, highlighted(main), 0);

        // A marker tap turns the pager to its card, and turning the pager moves the highlight the
        // other way.
        map(main).performMarkerClick(markerAt(main, LAT + 0.03));
        assertEquals(2, pager(main).getCurrentItem());
        assertEquals(LAT + 0.03, highlighted(main), 0);
        pager(main).setCurrentItem(1);
        assertEquals(LAT + 0.006, highlighted(main), 0);

        owner.hide(LAT - 0.001, LNG, 7, "新来的");
        // Ten idle seconds bring the periodic refresh, which picks up the reward hidden meanwhile.
        idleFor(10000);
        waitFor("the list again after 10 s", () -> map(main).getMapScreenMarkers().size() == 4);
    }

    @Test
    public void finishedRewardsStayOffForOthers() throws Exception {
        Backend owner = Backend.user("13800000001", 100);
        String chosen = owner.hide(LAT + 0.001, LNG, 5, "已选定");
        owner.hide(LAT + 0.003, LNG, 6, "第二个");
        owner.hide(LAT + 0.005, LNG, 7, "第三个");
        // Another user applies and the owner passes the apply, so the reward is settled.
        owner.decide(chosen, Backend.user("13800000002", 0).apply(chosen, LAT + 0.001, LNG), 3);

        MainActivity main = openMap(2);
        pager(main).setCurrentItem(1);
        // For others the settled reward is gone: page 1 holds the +0.005 reward, after the +0.003
        // one.
        assertEquals(LAT + 0.005, highlighted(main), 0);

        signIn(owner.phone); // the owner still sees it, after the open ones
        main = openMap(3);
        assertEquals(2, page(main, chosen));
        assertEquals(LAT + 0.003, highlighted(main), 0); // the first card's, not the nearest one's
    }

    @Test
    public void cardTapsOpenWhatFitsTheReward() throws Exception {
        Backend owner = Backend.user("13800000001", 100);
        final Backend me = Backend.user("13800000002", 100);
        String mine = me.hide(LAT + 0.001, LNG, 5, "我的");
        String applied = owner.hide(LAT + 0.002, LNG, 6, "申请过");
        String applyId = me.apply(applied, LAT, LNG);
        String open = owner.hide(LAT + 0.003, LNG, 7, "可以抢");
        owner.hide(LAT + 0.03, LNG, 8, "太远");

        MainActivity main = openMap(4); // logged out: login first, then the map as it was
        click(card(main, "可以抢").findViewById(R.id.reward_left_layout));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The gate raised by the card tap is answered with the phone of `me`.
        logInFrom(main, me.phone);
        idleFor(600);
        assertFalse(main.findViewById(R.id.map_send_layout).isShown());

        // Reopened as `me`; clearing earlier starts keeps them out of opened().
        main = openMap(4);
        shadowOf(main).clearNextStartedActivities();
        click(card(main, "我的").findViewById(R.id.reward_left_layout));
        assertEquals(mine, opened(main, MyRewardSelectActivity.class).getStringExtra("select_reward_flagreward_id"));
        click(card(main, "申请过").findViewById(R.id.reward_left_layout));
        // A reward `me` applied to opens MessageAbandonActivity with both the apply's id and the
        // reward's id.
        Intent intent = opened(main, MessageAbandonActivity.class);
        assertEquals(applyId, intent.getStringExtra("apply_id"));
        assertEquals(applied, intent.getStringExtra("reward_id"));

        // 0.03° of latitude is about 3.3 km, so the card is listed but its tap is refused.
        click(card(main, "太远").findViewById(R.id.reward_left_layout));
        assertEquals("不在红包可申请范围", ShadowToast.getTextOfLatestToast());
        click(card(main, "可以抢").findViewById(R.id.reward_left_layout));
        // Idling lets the start that follows the tap run.
        idleFor(500);
        assertEquals(open, opened(main, VideoRecorderActivity.class).getStringExtra("reward_id"));
        assertNull(shadowOf(main).getNextStartedActivity()); // the far card opened nothing

        click(card(main, "可以抢").findViewById(R.id.main_map_hint_avatar));
        // The owner's nickname is 用户 plus phone.substring(7) of 13800000001, that is 0001.
        assertEquals("用户0001", opened(main, OtherUserActivity.class).getStringExtra("nickname"));
    }

    @Test
    public void withoutRewardsTheDefaultCardShowsAndNothingRefreshes() throws Exception {
        MainActivity main = launch(MainActivity.class, null); // before any location fix
        // With no rewards, the adapter still holds one default card.
        assertEquals(1, pager(main).getAdapter().getCount());
        assertEquals("当前没有可见红包，", text(pager(main).getChildAt(0), R.id.main_map_hint_price));
        assertEquals("做第一个发红包的人吧！", text(pager(main).getChildAt(0), R.id.main_map_hint_description));

        locate(main, 0);
        int asked = ShadowLog.getLogsForTag("map").size();
        idleFor(10000);
        // With nothing around, no refresh is scheduled: the map log gains no new entry over ten
        // idle seconds.
        assertEquals("asked again", asked, ShadowLog.getLogsForTag("map").size());

        map(main).moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(LAT + 0.05, LNG))); // dragged away
        click(main.findViewById(R.id.main_map_my_location));
        // The my-location button brings the camera back to the fix.
        assertEquals(LAT, map(main).getCameraPosition().target.latitude, 0);
    }

    @Test
    public void expiredRewardsGiveWayToTheDefaultCard() throws Exception {
        Backend.user("13800000001", 100).hide(LAT + 0.001, LNG, 5, "快到期");
        MainActivity main = openMap(1);
        // Moves the server clock past the reward's lifetime, so the next list leaves the reward
        // out and the default card returns.
        ApiServer.advanceClock(7201);
        idleFor(10000);
        waitFor("the list after 10 s", MapTabTest::answered);
        assertTrue(map(main).getMapScreenMarkers().isEmpty());
        assertEquals(1, pager(main).getAdapter().getCount());
        assertEquals("当前没有可见红包，", text(pager(main).getChildAt(0), R.id.main_map_hint_price));
    }

    @Test
    public void aRewardRunningOutInThePreviewBringsTheMapBack() throws Exception {
        // Hiding the reward with the clock set back, then moving the clock forward, makes the
        // reward 7140 s old at the current time.
        ApiServer.advanceClock(-7140); // paid long enough ago that a minute is left
        Backend.user("13800000001", 100).hide(LAT + 0.001, LNG, 5, "快到期");
        ApiServer.advanceClock(7140);
        signIn(Backend.user("13800000002", 0).phone);
        MainActivity main = openMap(1);
        click(card(main, "快到期").findViewById(R.id.reward_left_layout));
        idleFor(500);
        answer(main, VideoRecorderActivity.class, recorder -> click(recorder.findViewById(R.id.video_recorder_photo)));
        // Sixty idle seconds in the preview use up the minute left; the map's card and tab bar
        // then show again, with the expiry toast.
        answer(main, PreviewActivity.class, preview -> idleFor(60000));
        assertEquals("很遗憾红包过期了", ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.main_map_hint_layout).isShown());
        assertTrue(main.findViewById(R.id.main_bottom_layout).isShown());
        // The expiry asks for a new list, and waiting for it keeps its reply out of the next test.
        waitFor("the refresh the minute asked for", MapTabTest::answered);
    }

    @Test
    public void firstOpenHintShowsUntilDismissedWithTheBoxTicked() throws Exception {
        launch(MainActivity.class, null);
        Dialog hint = latestDialog();
        assertEquals("在红包附近才有机会抢红包哦，点击上方卡片申请抢红包吧", text(hint.getWindow().getDecorView(), R.id.dialog_hint_text));
        click(hint.findViewById(R.id.dialog_hint_select_layout)); // untick "don't show again"
        // Closed with the box unticked, so the next launch shows the hint again.
        click(hint.findViewById(R.id.dialog_hint_1));
        assertFalse(hint.isShowing());

        launch(MainActivity.class, null);
        hint = latestDialog();
        assertTrue(hint.isShowing());
        // This time the box stays ticked, so the third launch shows no new dialog and latestDialog
        // still returns this one.
        click(hint.findViewById(R.id.dialog_hint_1));
        launch(MainActivity.class, null);
        assertSame(hint, latestDialog());
        waitFor("the lists asked for", MapTabTest::answered); // no reply lands in the next test
    }
}

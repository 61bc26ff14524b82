/*
 * Checks MainActivity's login gate and its camera use. The first test clicks the messages and user
 * tabs while logged out. Each click toasts the login message and starts LoginActivity for request
 * code 1, and the map fragment stays visible. Cameras shadows Camera and records each camera
 * opened through open(int), so the second test can check that every camera opened during launch
 * has been released.
 */
package treasuremap.treasuremap.main;

import android.hardware.Camera;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.map.TreasureMapFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: the map tab first; messages and user ask a logged-out user to log in. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestCase {

    @Test
    public void showsTheMapAndSendsALoggedOutUserToLogin() throws Exception {
        MainActivity main = launch(MainActivity.class, null);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TreasureMapFragment").isVisible());
        // getCreatedFromResId names the resource the drawable was loaded from, here the map tab's
        // highlighted icon.
        assertEquals(R.mipmap.tabbar_map_on, shadowOf(((ImageView) main.findViewById(R.id.main_bottom_map)).getDrawable()).getCreatedFromResId());

        for (int tab : new int[]{R.id.main_bottom_message_layout, R.id.main_bottom_user}) {
            click(main.findViewById(tab));
            assertEquals(main.getString(R.string.login_msg), ShadowToast.getTextOfLatestToast());
            ShadowActivity.IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(1, login.requestCode);
            assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
            // Lets work posted by one click run before the next tab is tried.
            idleFor(1000);
        }
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TreasureMapFragment").isVisible());
    }

    /** The host's camera, keeping each one the app opens. */
    @Implements(Camera.class)
    public static class Cameras extends ShadowCamera {
        /**
         * Static so every open lands in one list; the test that reads it clears it first.
         */
        static final List<Camera> opened = new ArrayList<>();

        @Implementation
        protected static Camera open(int cameraId) {
            // Delegates to the stock shadow, so each camera keeps a ShadowCamera whose released
            // state can be read.
            Camera camera = ShadowCamera.open(cameraId);
            opened.add(camera);
            return camera;
        }
    }

    @Test
    @Config(shadows = Cameras.class)
    public void theCamerasOpenedToAskForTheRightsAreReleased() {
        Cameras.opened.clear();
        launch(MainActivity.class, null);
        // At least one camera must be opened, or the loop below would check nothing.
        assertFalse(Cameras.opened.isEmpty());
        for (Camera camera : Cameras.opened) {
            assertTrue(shadowOf(camera).isReleased());
        }
        idleFor(1000);
    }
}

/*
 * Drives the start screens under Robolectric as a phone would. A first launch, with Show_Guide
 * unset, goes from WelcomeActivity to the three-page GuideActivity. Each page highlights its own
 * indicator, and the last page swaps the indicator row for the try button, which saves the flag
 * and opens MainActivity. Once the flag is saved, the splash waits about two seconds before it
 * opens MainActivity, and back cancels that jump. Each test relies on the fresh application state
 * that AppTestCase and Robolectric give it.
 */
package treasuremap.treasuremap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.main.GuideActivity;
import treasuremap.treasuremap.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: splash or first-run guide, then the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestCase {

    /**
     * Casts the background to GradientDrawable, so this only works for indicators drawn as shapes.
     * The result is the default colour of the shape's colour list.
     */
    private static int color(Activity a, int id) {
        return ((GradientDrawable) a.findViewById(id).getBackground()).getColor().getDefaultColor();
    }

    @Test
    public void aNewInstallWalksTheGuideAndItsButtonOpensTheMainScreen() throws Exception {
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        Activity guide = followStarted(welcome);
        assertTrue(guide instanceof GuideActivity);
        assertTrue(welcome.isFinishing());

        int red = guide.getResources().getColor(R.color.main_color);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // On page 0 only line0 carries the main colour, and the try button stays hidden until the
        // last page.
        assertEquals(red, color(guide, R.id.line0));
        assertTrue(red != color(guide, R.id.line1));
        assertEquals(View.GONE, guide.findViewById(R.id.try_btn).getVisibility());

        pager.setCurrentItem(1);
        assertEquals(red, color(guide, R.id.line1));
        assertTrue(red != color(guide, R.id.line0));
        // Index 2 is the last of the three pages, where the indicator row goes away and the button
        // appears.
        pager.setCurrentItem(2);
        assertEquals(View.GONE, guide.findViewById(R.id.line_layout).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.try_btn).getVisibility());
        // Checks only the pages the pager has created as children, and each must have loaded its
        // image.
        for (int i = 0; i < pager.getChildCount(); i++) {
            assertTrue(((ImageView) pager.getChildAt(i).findViewById(R.id.guide_img)).getDrawable() != null);
        }

        click(guide.findViewById(R.id.try_btn));
        // The flag is saved by the time MainActivity is started, so the next launch skips the
        // guide.
        assertTrue(TreasureApplication.getInstance().preferences.getBooleanValue(Constants.Show_Guide, false));
        assertTrue(followStarted(guide) instanceof MainActivity);
        assertTrue(guide.isFinishing());
    }

    /**
     * NATIVE graphics gives the bitmaps real pixels, which is needed so that a pixel can be read
     * and compared with the indicator colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCurrentPageIndicatorStandsOutOnItsPage() {
        Activity guide = launch(GuideActivity.class, null);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_pager);
        int[] indicators = {R.id.line0, R.id.line1};
        for (int page = 0; page < indicators.length; page++) {
            pager.setCurrentItem(page);
            ImageView image = (ImageView) pager.getChildAt(page).findViewById(R.id.guide_img);
            Bitmap art = ((BitmapDrawable) image.getDrawable()).getBitmap();
            // Samples the image at the horizontal centre, nine tenths of the way down; a 1080x1920
            // image gives (540, 1728). The mask drops alpha so that only RGB is compared.
            int behind = art.getPixel(art.getWidth() / 2, art.getHeight() * 9 / 10) & 0xFFFFFF;
            assertTrue("page " + page, (color(guide, indicators[page]) & 0xFFFFFF) != behind);
        }
    }

    @Test
    public void laterStartsShowTheSplashForTwoSeconds() throws Exception {
        TreasureApplication.getInstance().preferences.saveBoolean(Constants.Show_Guide, true);
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        // With 1900 ms plus another 200 ms, the jump must happen between 1.9 s and 2.1 s after
        // launch.
        idleFor(1900);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        assertFalse(welcome.isFinishing());
        idleFor(200);
        assertTrue(followStarted(welcome) instanceof MainActivity);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void backOnTheSplashCancelsTheJump() {
        TreasureApplication.getInstance().preferences.saveBoolean(Constants.Show_Guide, true);
        WelcomeActivity welcome = launch(WelcomeActivity.class, null);
        // A back press alone must stop the delayed start: even 3000 ms later, past the delay,
        // nothing has been started.
        welcome.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idleFor(3000);
        assertTrue(welcome.isFinishing());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }
}

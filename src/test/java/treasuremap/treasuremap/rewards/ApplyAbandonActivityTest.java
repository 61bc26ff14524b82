/*
 * Opens the abandon screen once for each value of the "abandon_reward_flag" extra, checks that the
 * hint shown is the string for that flag, and checks that the back view closes the screen.
 */
package treasuremap.treasuremap.rewards;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import treasuremap.treasuremap.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApplyAbandonActivityTest extends RewardTestCase {

    @Test
    public void flagChoosesTheHintAndBackCloses() {
        // The array index equals the flag value: 0 gives the abandoned hint and 1 the timed-out
        // one.
        int[] hints = {R.string.abandon_hint_be_abandon, R.string.abandon_hint_time_out};
        for (int flag = 0; flag < hints.length; flag++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ApplyAbandonActivity.class);
            intent.putExtra("abandon_reward_flag", flag);
            Activity hint = launch(ApplyAbandonActivity.class, intent);
            assertEquals(hint.getString(hints[flag]), text(hint, R.id.abandoned_hint_text));
            click(hint.findViewById(R.id.abandoned_back));
            assertTrue(hint.isFinishing());
        }
    }
}

/*
 * Launches the other-user screen with the extras a map card supplies and checks that the nickname,
 * the empty job and the xingzuo text each land in their views, and that the back control finishes
 * the screen.
 */
package treasuremap.treasuremap.user;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class OtherUserActivityTest extends AppTestCase {

    @Test
    public void showsTheUserTheMapCardNamed() {
        // The extras TreasureMapFragment's card avatar puts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherUserActivity.class);
        intent.putExtra("user_id", "7");
        intent.putExtra("nickname", "小红");
        intent.putExtra("job", "");
        intent.putExtra("avatar", "http://m.sample-host.example/uploads/a.jpg");
        intent.putExtra("xingzuo", "来找我吧");
        OtherUserActivity other = launch(OtherUserActivity.class, intent);
        assertEquals("小红", ((TextView) other.findViewById(R.id.other_user_info_nickname)).getText().toString());
        // An empty job extra shows as empty text.
        assertEquals("", ((TextView) other.findViewById(R.id.other_user_info_jobs)).getText().toString());
        assertEquals("来找我吧", ((TextView) other.findViewById(R.id.other_user_info_constellation)).getText().toString());
        click(other.findViewById(R.id.other_user_back));
        assertEquals(true, other.isFinishing());
    }
}

package treasuremap.treasuremap.user;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.chat.EMChatManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Logout from the user tab. */
@RunWith(RobolectricTestRunner.class)
public class UserInfoFragmentTest extends AppTestCase {

    /** What the API replacement answers to a GET with this token. */
    static JSONObject apiGet(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://m.sample-host.example/api/v1/" + path).openConnection();
        c.setRequestProperty("user-access-token", token);
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JSON.parseObject(s.next());
        }
    }

    @Test
    public void logoutEndsTheSessionAndChatAndShowsTheMap() throws Exception {
        final String token = signIn("13800000003").getAccess_token();
        MainActivity main = launch(MainActivity.class, null);
        waitFor("the chat login", () -> Constants.isEasemobLogin);
        click(main.findViewById(R.id.main_bottom_user));
        Fragment user = main.getSupportFragmentManager().findFragmentByTag("MainUserInfoFragment");
        assertTrue(user.isVisible());

        click(user.getView().findViewById(R.id.user_info_logout));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        click(confirm.getButton(DialogInterface.BUTTON_POSITIVE));
        assertNull(Constants.userInfo);
        assertEquals(0, TreasureApplication.getInstance().preferences.getIntValue(Constants.USER_SAVED, 1));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("TreasureMapFragment").isVisible());
        assertFalse(user.isVisible());
        waitFor("the chat logout", () -> !Constants.isEasemobLogin && EMChatManager.getInstance().getCurrentUser().isEmpty());
        waitFor("the session's end", () -> apiGet("rewards/my.json", token).getIntValue("status") == 12);
    }
}

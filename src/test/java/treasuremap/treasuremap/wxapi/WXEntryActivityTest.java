/*
 * Launches WXEntryActivity once for each failing WeChat auth reply and checks what it leaves in
 * the shared Constants fields and on screen.
 */
package treasuremap.treasuremap.wxapi;

import android.content.Intent;

import com.tencent.mm.sdk.constants.ConstantsAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.common.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each WeChat error code becomes its status and toast; only success takes the code. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest extends AppTestCase {

    @Test
    public void eachReplyCodeMapsToItsStatus() {
        Object[][] cases = {{-2, 2, "取消微信授权"}, {-4, 4, "微信授权被拒绝"}, {-3, 3, "微信授权失败"}, {-5, 5, "未知错误"}};
        // Blanking the code first lets the last assertion show that no failing reply stored the
        // code it carried.
        Constants.WECHAT_CODE = "";
        for (Object[] c : cases) {
            // Each reply is a send-auth response with a code attached, so only the error code
            // differs from case to case.
            Intent reply = new Intent().putExtra(ConstantsAPI.EXTRA_COMMAND_TYPE, ConstantsAPI.COMMAND_SENDAUTH)
                    .putExtra(ConstantsAPI.EXTRA_RESP_ERRCODE, (Integer) c[0])
                    .putExtra(ConstantsAPI.EXTRA_AUTH_RESP_CODE, "ignored");
            WXEntryActivity entry = launch(WXEntryActivity.class, reply);
            assertEquals(c[1], Constants.WECHAT_STATUS);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
            // The activity must close itself after handling each reply.
            assertTrue(entry.isFinishing());
        }
        assertEquals("", Constants.WECHAT_CODE);
    }
}

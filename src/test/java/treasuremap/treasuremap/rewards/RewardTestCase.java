package treasuremap.treasuremap.rewards;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import apiserver.ApiServer;
import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.message.bean.DB_MessageContent;
import treasuremap.treasuremap.rewards.bean.RewardApplies;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;
import treasuremap.treasuremap.user.bean.EditUserInfo;

import static org.robolectric.Shadows.shadowOf;

/**
 * Rewards and applies made by other users through the app's own calls (the map's send form is
 * another screen's job), for the screens that apply to a reward or choose an applicant.
 */
public abstract class RewardTestCase extends AppTestCase {
    protected static final double LAT = 30.2741, LON = 120.1551;
    protected static final String OWNER = "13900000001";

    /** The owner "包主" signs in, funds the wallet, sets the payment password and pays a reward. */
    protected static String createReward(int yuan, String manifesto) throws Exception {
        signIn(OWNER);
        ApiServer.deposit(OWNER, 100);
        EditUserInfo password = new EditUserInfo();
        password.setPayment_password("123456");
        password.setPayment_password_confirmation("123456");
        profile(password, "包主");
        return newReward(yuan, manifesto);
    }

    /** One more reward of the owner signed in. */
    protected static String newReward(int yuan, String manifesto) throws Exception {
        final String token = Constants.userInfo.getAccess_token();
        Message reply = call(h -> TreasureHttpHelper.getInstance().rewards_create(null, h, token, LAT, LON,
                "西湖", yuan, manifesto, 2, "123456", 1));
        return JSON.parseObject(reply.obj.toString()).getJSONObject("reward").getString("id");
    }

    /** "小美" + the phone's last two digits signs in and applies with a photo (1) or video (2). */
    protected static String apply(String phone, String rewardId, int type) throws Exception {
        signIn(phone);
        EditUserInfo info = new EditUserInfo();
        info.setSex(2);
        info.setBirthday("2000-1-1");
        profile(info, "小美" + phone.substring(9));
        final RewardApplies applies = new RewardApplies();
        applies.setReward_id(rewardId);
        applies.setApply_latitude(LAT);
        applies.setApply_longitude(LON);
        applies.setApply_media_type(type);
        applies.setApply_image(jpeg().getPath());
        if (type == 2) {
            applies.setApply_video(mp4().getPath());
        }
        final String token = Constants.userInfo.getAccess_token();
        Message reply = call(h -> TreasureHttpHelper.getInstance().applies(null, h, token, applies, 1));
        return JSON.parseObject(reply.obj.toString()).getJSONObject("apply").getString("id");
    }

    private static void profile(final EditUserInfo info, String nickname) throws Exception {
        final String token = Constants.userInfo.getAccess_token(), id = Constants.userInfo.getId();
        info.setNickname(nickname);
        Message reply = call(h -> TreasureHttpHelper.getInstance().user_update(null, h, id, token, info, 1));
        TreasureTools.updateUserInfo(TreasureJsonParser.getInstance().user_login(reply.obj.toString()).getUser());
    }

    /** The signed-in user's messages-list entry for a reward, as the messages tab parses it. */
    protected static DB_MessageContent listed(String rewardId) throws Exception {
        final String token = Constants.userInfo.getAccess_token();
        Message reply = call(h -> TreasureHttpHelper.getInstance().rewards_my(null, h, token, 1));
        for (DB_MessageContent item : TreasureJsonParser.getInstance().rewards_my(reply.obj.toString()).getList()) {
            if (rewardId.equals(item.getReward_id())) {
                return item;
            }
        }
        return null;
    }

    /** A small real JPEG, as a camera writes one. */
    protected static File jpeg() throws Exception {
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            frame().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A picture as a camera sees it; also the first frame of every video here. */
    public static Bitmap frame() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        return bitmap;
    }

    /** Bytes standing for a recorded MP4; the host's player and frame reader are told about it. */
    protected static File mp4() throws Exception {
        File file = File.createTempFile("video", ".mp4");
        writeVideo(file.getPath());
        return file;
    }

    public static void writeVideo(String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("\0\0\0\30ftypmp42 recorded video".getBytes("ISO-8859-1"));
        }
    }

    /** The video file's facts for the host's player (3 s, 640x480) and frame reader. */
    protected static void playable(String path) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 480);
        });
        ShadowMediaMetadataRetriever.addFrame(path, 1, frame());
    }

    /** The window system creates the surface of a SurfaceView, as it does on a phone. */
    protected static void surfaceCreated(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    protected static String text(Object screen, int id) {
        View view = screen instanceof Activity ? ((Activity) screen).findViewById(id) : ((Dialog) screen).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** A finger taps once and lifts; the tap counts once no second one follows. */
    protected static void singleTap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idleFor(ViewConfiguration.getDoubleTapTimeout() + 100);
    }
}

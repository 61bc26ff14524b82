package treasuremap.treasuremap.message;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.MessageBody;
import com.easemob.chat.TextMessageBody;

import java.io.File;
import java.nio.file.Files;

import apiserver.ApiServer;
import treasuremap.treasuremap.AppTestCase;
import treasuremap.treasuremap.WelcomeActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.bean.User;
import treasuremap.treasuremap.main.MainActivity;
import treasuremap.treasuremap.rewards.bean.RewardApplies;
import treasuremap.treasuremap.user.bean.EditUserInfo;

/**
 * Brings rewards into the states the messages tab shows, through the calls the app's screens
 * make (sign-in screen, profile and payment password, wallet reward, apply, the owner's pass),
 * and a chat partner who writes.
 */
public abstract class MessageTestCase extends AppTestCase {

    protected static final double LAT = 39.9087, LNG = 116.3975;
    protected static final String PASSWORD = "123456";

    /** Signs in on the phone login screen and gives the account a nickname and a payment password. */
    protected static User user(String phone, final String nickname) throws Exception {
        final User user = signIn(phone);
        final EditUserInfo info = new EditUserInfo();
        info.setNickname(nickname);
        info.setPayment_password(PASSWORD);
        info.setPayment_password_confirmation(PASSWORD);
        call(h -> TreasureHttpHelper.getInstance().user_update(null, h, user.getId(), user.getAccess_token(), info, 0));
        return user;
    }

    /** The owner sends a reward of yuan from a wallet topped up for it; returns its id. */
    protected static String reward(final User owner, final int yuan, final String manifesto) throws Exception {
        ApiServer.deposit(owner.getPhone(), yuan);
        String reply = (String) call(h -> TreasureHttpHelper.getInstance().rewards_create(null, h, owner.getAccess_token(),
                LAT, LNG, "天安门", yuan, manifesto, 2, PASSWORD, 0)).obj;
        return JSON.parseObject(reply).getJSONObject("reward").getString("id");
    }

    /** The user applies to the reward on its spot with a photo; returns the apply's id. */
    protected static String apply(User user, String rewardId) throws Exception {
        return apply(user, rewardId, 1);
    }

    /** The user applies with a photo (media type 1) or a video and its photo (2). */
    protected static String apply(final User user, String rewardId, int mediaType) throws Exception {
        File photo = File.createTempFile("apply", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        final RewardApplies applies = new RewardApplies();
        applies.setReward_id(rewardId);
        applies.setApply_latitude(LAT);
        applies.setApply_longitude(LNG);
        applies.setApply_media_type(mediaType);
        applies.setApply_image(photo.getPath());
        if (mediaType == 2) {
            File video = File.createTempFile("apply", ".mp4");
            Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
            applies.setApply_video(video.getPath());
        }
        String reply = (String) call(h -> TreasureHttpHelper.getInstance().applies(null, h, user.getAccess_token(), applies, 0)).obj;
        return JSON.parseObject(reply).getJSONObject("apply").getString("id");
    }

    /** The owner passes the applicant (apply[operate]=3): the reward goes to chat. */
    protected static void pass(final User owner, final String rewardId, final String applyId) throws Exception {
        call(h -> TreasureHttpHelper.getInstance().applies_update(null, h, owner.getAccess_token(), applyId, rewardId, 3, 0));
    }

    /** The chat partner sends a text to the user, as that partner's phone would. */
    protected static EMMessage write(User from, User to, String text) throws Exception {
        return send(from, to, EMMessage.Type.TXT, new TextMessageBody(text));
    }

    protected static EMMessage send(User from, User to, EMMessage.Type type, MessageBody body) throws Exception {
        final EMMessage msg = EMMessage.createSendMessage(type);
        msg.setFrom(from.getEasemob_username());
        msg.setReceipt(to.getEasemob_username());
        msg.addBody(body);
        final boolean[] sent = new boolean[1];
        EMChatManager.getInstance().sendMessage(msg, new EMCallBack() {
            public void onSuccess() {
                sent[0] = true;
            }

            public void onError(int i, String s) {
            }

            public void onProgress(int i, String s) {
            }
        });
        waitFor("the chat message", () -> sent[0]);
        return msg;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A finger drags the list down a long way (to its top and on) and lets go. */
    protected static void pull(View list) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (int y = 20; y <= 3000; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 4000, MotionEvent.ACTION_UP, 10, 3000, 0));
    }

    /** Starts the app as the launcher does and returns the main screen it opens after the splash. */
    protected static MainActivity openMain() throws Exception {
        Activity welcome = launch(WelcomeActivity.class, null);
        idleFor(2500);
        return (MainActivity) followStarted(welcome);
    }
}

/*
 * Shows the outcome of the user's application for a reward. prepareContent reads the ids, outcome
 * type and media type from the launching intent and requests the reward by id, with replies going
 * to the handler. A status 200 reply drives initLayout, which fills in the owner's and the current
 * user's details and, for types 2, 4 and 7, calls showApplyRes. showApplyRes picks a cache path
 * for the applied photo or video and either reuses the cached file or downloads it. The handler
 * then displays that file, extracting a still frame first for video.
 */
package treasuremap.treasuremap.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.message.adapter.ImageActivity;
import treasuremap.treasuremap.rewards.SelectPrewiewActivity;
import treasuremap.treasuremap.rewards.bean.RewardId;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;

public class MessageAbandonActivity extends TreasureBaseActivity {

    @Bind(R.id.abandoned_title_nickname)
    TextView abandoned_title_nickname;
    @Bind(R.id.abandoned_reward_time)
    TextView abandoned_reward_time;
    @Bind(R.id.abandoned_reward_avatar)
    CircleImageView abandoned_reward_avatar;
    @Bind(R.id.abandoned_reward_nickname)
    TextView abandoned_reward_nickname;
    @Bind(R.id.abandoned_reward_price)
    TextView abandoned_reward_price;
    @Bind(R.id.abandoned_reward_manifesto)
    TextView abandoned_reward_manifesto;
    @Bind(R.id.abandoned_apply_time)
    TextView abandoned_apply_time;
    @Bind(R.id.abandoned_my_avatar)
    CircleImageView abandoned_my_avatar;
    @Bind(R.id.abandoned_my_nickname)
    TextView abandoned_my_nickname;
    @Bind(R.id.video_play)
    ImageView video_play;
    @Bind(R.id.abandoned_hint_text)
    TextView abandoned_hint_text;
    @Bind(R.id.abandoned_apply_img)
    ImageView abandoned_apply_img;
    @Bind(R.id.abandoned_bottom_text)
    TextView abandoned_bottom_text;
    /**
     * apply_img_path is written only by showApplyRes. It is read by the handler's cases 1 and 3
     * and by their click listeners.
     */
    private String reward_id, apply_id, apply_img_path;
    /**
     * Used only in the type 4 hint text. It stays 0 when the intent lacks apply_price.
     */
    private float apply_price = 0;
    /**
     * type selects the outcome text in initLayout. media_type picks the file extension in
     * showApplyRes and the display branch in the handler: 1 for image, 2 for video.
     */
    private int type, media_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_abandoned);
        // Binding must come before prepareContent, because the server reply later writes into the
        // bound views.
        ButterKnife.bind(this);
        prepareContent();

    }

    private void prepareContent() {
        apply_id = getIntent().getStringExtra("apply_id");
        // Missing extras fall back to type 2 and media_type 1, so a bare intent is shown as a
        // pending photo application.
        type = getIntent().getIntExtra("abandon_type", 2);
        media_type = getIntent().getIntExtra("media_type", 1);
        reward_id = getIntent().getStringExtra("reward_id");
        apply_price = getIntent().getFloatExtra("apply_price", 0);
        // When Constants holds no user, the user is reloaded from stored preferences. The access
        // token is needed just below, and initLayout reads the avatar and nickname.
        if (Constants.userInfo == null)
            Constants.userInfo = TreasureApplication
                    .getInstance().preferences.getUserContent();
        // The response reaches handler, whose case 0 parses it as a RewardId.
        TreasureHttpHelper.getInstance().rewards_id(mActivity, handler, Constants.userInfo.getAccess_token(), reward_id, 0);
    }

    @OnClick(R.id.abandoned_back)
    void abandoned_back() {
        finish();
    }

    /**
     * Created on the activity's thread, so every case can touch views directly. Case 0 carries
     * reward JSON and NET_ERROR_WHAT a failed request. Case 1 means the applied media file is on
     * disk, and case 3 carries the path of a frame taken from the video.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Any status other than 200 leaves the views empty and shows a toast with the
                    // message text parsed from the same JSON.
                    RewardId reward_one = new RewardId(msg.obj.toString());
                    switch (reward_one.getStatus()) {
                        case 200:
                            initLayout(reward_one);
                            break;
                        default:
                            TreasureTools.showTextToast(getContext(),
                                    TreasureJsonParser.getInstance().getMsgContent(
                                            msg.obj.toString()));
                            break;
                    }
                    break;
                case Constants.NET_ERROR_WHAT:
                    TreasureTools.showTextToast(getContext(),
                            TreasureJsonParser.getInstance().getMsgContent(
                                    msg.obj.toString()));
                    break;
                case 1:
                    // Reached either directly from showApplyRes when the cached file exists, or
                    // once the media is fetched. media_type 1 displays the file itself, 2 first
                    // derives a still frame, and any other value displays nothing.
                    switch (media_type) {
                        case 1:
                            video_play.setVisibility(View.GONE);
                            ImageLoader.getInstance().displayImage(
                                    "file://" + apply_img_path, abandoned_apply_img);
                            abandoned_apply_img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(MessageAbandonActivity.this, ImageActivity.class);
                                    intent.putExtra("img_url", "file://" + apply_img_path);
                                    startActivity(intent);
                                }
                            });
                            break;
                        case 2:
                            video_play.setVisibility(View.VISIBLE);
                            // The frame's path comes back as message 3. Meanwhile the play icon
                            // already marks the item as a video.
                            TreasureTools.saveHeaderFromVideo(handler, apply_img_path, 3);
                            break;
                    }
                    break;
                case 3:
                    // The image shown is the extracted frame, but a click still opens the video at
                    // apply_img_path.
                    final String head_video_path = (String) msg.obj;
                    ImageLoader.getInstance().displayImage(
                            "file://" + head_video_path, abandoned_apply_img);
                    abandoned_apply_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent previewIntent = new Intent(getContext(), SelectPrewiewActivity.class);
                            previewIntent.putExtra("media_url", apply_img_path);
                            startActivity(previewIntent);
                            // This call must follow startActivity to apply the animations to that
                            // transition.
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Runs only for a status 200 reply. The reward owner's nickname fills both the title and the
     * owner row, and the lower row shows the current user from Constants.userInfo.
     */
    private void initLayout(RewardId reward) {
        abandoned_title_nickname.setText(reward.getNickname());
        abandoned_reward_time.setText(TreasureTools.getTimeFormat(reward.getPay_at()));
        ImageLoader.getInstance().displayImage(reward.getAvatar(), abandoned_reward_avatar);
        abandoned_reward_nickname.setText(reward.getNickname());
        // Concatenating with an empty string makes setText receive text rather than a resource id,
        // whatever type coins2str returns.
        abandoned_reward_price.setText("" + TreasureTools.coins2str(reward.getPrice()));
        abandoned_reward_manifesto.setText(reward.getManifesto());

        ImageLoader.getInstance().displayImage(Constants.userInfo.getAvatar(), abandoned_my_avatar);
        abandoned_my_nickname.setText(Constants.userInfo.getNickname());
        // Only types 2, 4 and 7 load the applied media. Any other value logs an error and leaves
        // the hint, the bottom text and the media image unset.
        switch (type) {
            case 2:/**申请已发送*/
                showApplyRes();
                abandoned_hint_text.setText("红包申请已发送，等待包主审核。");
                abandoned_bottom_text.setText("申请通过后可开启对话");
                break;
            case 4:/**申请失败*/
                showApplyRes();
                // The amount comes from the intent's apply_price, not from the server reply.
                abandoned_hint_text.setText("由于红包申请过于激烈，包主无法做出决定，只有把红包平分给所有申请者，您领到" + TreasureTools.coins2str(apply_price) + "元");
                abandoned_bottom_text.setText("和包主无缘，不能对话");
                break;
            case 7:/**申请未通过*/
                showApplyRes();
                abandoned_hint_text.setText("很遗憾，红包申请未通过，下次拍图片或视频要用心哦");
                abandoned_bottom_text.setText("和包主无缘，不能对话");
                break;
            default:
                Log.e("MessageAbandonActivity", "我的申请红包状态不对，status=" + type);
                break;
        }
    }

    /**
     * Names the cache file from both ids, so an application's media already on disk is reused. For
     * example, reward_id "r9" and apply_id "a3" with media_type 2 give the tmp cache directory
     * plus "/r9_a3.mp4".
     */
    void showApplyRes() {
        apply_img_path = TreasureApplication.getInstance()
                .getCacheDir("/tmp").getPath() + "/" + reward_id + "_" + apply_id;
        // Any media_type other than 1 or 2 leaves the path without an extension.
        switch (media_type) {
            case 1:
                apply_img_path = apply_img_path + ".jpg";
                break;
            case 2:
                apply_img_path = apply_img_path + ".mp4";
                break;
        }
        File tmpFile = new File(apply_img_path);
        // A cached file skips the network and goes straight to message 1. Otherwise tmpFile and
        // the handler are passed to applies_source, and the same path is read when the handler
        // later displays it.
        if (tmpFile.exists()) {
            handler.sendEmptyMessage(1);
        } else
            TreasureHttpHelper.getInstance().applies_source(getContext(), handler, Constants.userInfo.getAccess_token(),
                    reward_id, apply_id, tmpFile, 1);
    }

}

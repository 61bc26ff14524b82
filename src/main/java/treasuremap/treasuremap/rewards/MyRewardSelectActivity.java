/*
 * Shows the owner's own reward with a countdown and lets the owner go through applicants one card
 * at a time, accepting, rejecting or reporting each. onCreate requests the reward by id, and each
 * reply comes back as a message on handler whose what is the last argument of the request: 1 fills
 * the owner's section and may request the current applicant (2), which fills the card and loads
 * the applicant's image or video from a cache file or a download (5, then 7 for a video frame).
 * Reject and report replies (6, 3) animate the card away and re-query after 500 ms through message
 * 0, while a successful accept (4) closes the screen. flag, current_id, current_type, filePath and
 * apply_name are shared across these steps and are set by refreshApply before the card's buttons
 * act on them.
 */
package treasuremap.treasuremap.rewards;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.media.ImageDetailActivity;
import treasuremap.treasuremap.rewards.bean.ApplyIndex;
import treasuremap.treasuremap.rewards.bean.RewardId;
import treasuremap.treasuremap.tools.OptionAlertDialog;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;

/**
 * 我的【红包 派发/选择】
 */
public class MyRewardSelectActivity extends TreasureBaseActivity {

    @Bind(R.id.reward_select_card)
    LinearLayout reward_select_card;
    @Bind(R.id.reward_select_card_layout)
    RelativeLayout reward_select_card_layout;
    @Bind(R.id.reward_select_card_hint_text)
    TextView reward_select_card_hint_text;
    @Bind(R.id.reward_select_my_price)
    TextView reward_select_my_price;
    @Bind(R.id.reward_select_my_avatar)
    CircleImageView reward_select_my_avatar;
    @Bind(R.id.reward_select_my_nickname)
    TextView reward_select_my_nickname;
    @Bind(R.id.reward_select_my_manifesto)
    TextView reward_select_my_manifesto;

    @Bind(R.id.reward_select_card_avatar)
    CircleImageView reward_select_card_avatar;
    @Bind(R.id.reward_select_card_nickname)
    TextView reward_select_card_nickname;
    @Bind(R.id.reward_select_card_age)
    TextView reward_select_card_age;
    @Bind(R.id.reward_select_card_sex)
    ImageView reward_select_card_sex;
    @Bind(R.id.reward_select_time_clock)
    TextView reward_select_time_clock;
    @Bind(R.id.reward_select_card_header)
    ImageView reward_select_card_header;

    @Bind(R.id.video_play)
    ImageView video_play;

    private int flag = 1; // 红包状态，1.没有人申请过，2.正在选择申请人
    /**
     * Media type of the current applicant's upload: 1 is an image opened in ImageDetailActivity
     * and cached as .jpg, 2 a video opened in SelectPrewiewActivity and cached as .mp4.
     */
    private int current_type = 1;
    /**
     * Id of the applicant on the card; it is sent with reward_id in every accept, reject and
     * report request and forms part of the cache file name.
     */
    private String current_id;
    private String reward_id;
    /**
     * Local cache path of the applicant's media, built in reload_resource; it is null until an
     * applicant card has been shown.
     */
    private String filePath;
    /**
     * Applicant nickname, used in the accept dialog's question.
     */
    private String apply_name;
    /**
     * Last reward passed to initLayout; MyCounter.onFinish reads its pay time from here.
     */
    RewardId mRewardItem = null;
    /**
     * Countdown shown in the clock view; kept in a field so onDestroy can cancel it.
     */
    private MyCounter counter;

    @OnClick(R.id.reward_select_back)
    void reward_select_back() {
        this.finish();
    }

    @OnClick(R.id.reward_select_share)
    void reward_select_share() {
        Intent intent = new Intent(getContext(), ShareRewardActivity.class);
        // The reward id travels as share_reward with share_flag fixed at 0, and the bottom-entry
        // transition replaces the default animation.
        intent.putExtra("share_flag", 0);
        intent.putExtra("share_reward", reward_id);
        startActivity(intent);
        overridePendingTransition(R.anim.enter_from_bottom, R.anim.none_anim);
    }

    //pass提示框中“不再提示”的勾选状态
    private boolean passHint = true;

    @OnClick(R.id.reward_select_card_header)
    void reward_select_card_header() {
        // Chooses the viewer by the applicant's media type; a type other than 1 or 2 makes the
        // click do nothing.
        Intent intent;
        switch (current_type) {
            case 1:
                intent = new Intent(getContext(), ImageDetailActivity.class);
                intent.putExtra("image_url", filePath);
                intent.putExtra("image_flag",0);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
            case 2:
                intent = new Intent(getContext(), SelectPrewiewActivity.class);
                intent.putExtra("media_url", filePath);
                startActivity(intent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
                break;
        }
    }

    @OnClick(R.id.reward_select_card_pass)
    void reward_select_card_pass() {
        // Accepting always goes through a confirmation dialog, unlike rejecting.
        showAgreeHint();
    }

    @OnClick(R.id.reward_select_card_no_pass)
    void reward_select_card_no_pass() {
        // The confirmation dialog appears only while the preference reports a first selection;
        // otherwise the rejection is sent at once and its reply arrives as message 6.
        if (TreasureApplication.getInstance().preferences.isFirstSelect()) {
            showNoPassHint();
        } else {
            TreasureHttpHelper.getInstance().applies_update(mActivity, handler, Constants.userInfo.getAccess_token(), current_id, reward_id, 2, 6);
        }
    }

    @OnClick(R.id.reward_select_card_more)
    void reward_select_card_more() {
        // OptionAlertDialog is a shared instance, so builder, handler, options, messages and title
        // are all set again here before getAlertDialog builds the dialog.
        OptionAlertDialog.getInstance().setBuilder(new AlertDialog.Builder(getContext()));
        OptionAlertDialog.getInstance().setHandler(optionHandler);
        // The message array must be as long as the options array so that tapping option i posts a
        // message whose what is i to optionHandler.
        Message[] msgList = new Message[1];
        OptionAlertDialog.getInstance().setOptions(new String[]{"举报"});
        // 对应的消息
        for (int i = 0; i < 1; i++) {
            Message msg = new Message();
            msg.what = i;
            msgList[i] = msg;
        }
        OptionAlertDialog.getInstance().setMsgList(msgList);
        OptionAlertDialog.getInstance().setTitle("操作");
        AlertDialog alertDialog = OptionAlertDialog.getInstance()
                .getAlertDialog();
        alertDialog.show();
    }

    /**
     * Receives the option picked in the more dialog; option 0 reports the applicant, and the
     * server's reply comes back to handler as message 3.
     */
    private Handler optionHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:// 举报
                    TreasureHttpHelper.getInstance().applies_update(mActivity, handler, Constants.userInfo.getAccess_token(), current_id, reward_id, 4, 3);
                    break;
            }
        };
    };

    /**
     * Central callback for network replies and internal steps; msg.what is the code passed as the
     * last argument of each request, and for HTTP replies msg.obj holds the response body, read
     * through toString.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted 500 ms after a reject or report to ask for the next applicant, whose
                // reply arrives as message 2.
                case 0:
                    TreasureHttpHelper.getInstance().applies_index(getContext(), handler, Constants.userInfo.getAccess_token(), reward_id, 2);
                    break;
                case 1:
                    RewardId reward_result = new RewardId(msg.obj.toString());
                    // A non-200 status only shows the server message; the screen stays unfilled
                    // and no countdown starts.
                    switch (reward_result.getStatus()) {
                        case 200:
                            initLayout(reward_result);
                            break;
                        default:
                            TreasureTools.showTextToast(getContext(), reward_result.getMessage());
                            break;
                    }
                    break;
                case 2:
                    ApplyIndex apply_result = new ApplyIndex(msg.obj.toString());
                    switch (apply_result.getStatus()) {
                        case 200:
                            // A 200 reply means an applicant is waiting, so the card will be
                            // shown; any other status falls back to the nobody-applied hint.
                            flag = 2;
                            break;
                        default:
                            TreasureTools.showTextToast(getContext(), apply_result.getMessage());
                            flag = 1;// 再刷新一次，转化为没有申请
                    }
                    // refreshApply reads the item only when flag is 2, so an error reply, which
                    // sets flag to 1, never reaches the card fields.
                    refreshApply(apply_result);
                    break;
                case 3:// 举报申请人
                    if (TreasureJsonParser.getInstance().isSuccess(msg.obj.toString())) {
                        // A successful report removes the card the same way a rejection does.
                        actionNoPass();
                    } else {
                        TreasureTools.showTextToast(getContext(), TreasureJsonParser.getInstance().getMsgContent(msg.obj.toString()));
                    }
                    break;
                case 4:
                    if (TreasureJsonParser.getInstance().isSuccess(msg.obj.toString())) {
                        // Success here means the accept confirmed in showAgreeHint went through,
                        // so the screen closes.
                        finish();
                    } else {
                        TreasureTools.showTextToast(getContext(), TreasureJsonParser.getInstance().getMsgContent(msg.obj.toString()));
                    }
                    break;
                case 5:// 展示资源
                    // Sent right away when the cached file exists, or by applies_source after the
                    // download; an image is shown straight from the file, while a video has a
                    // frame extracted and returned as message 7.
                    switch (current_type) {
                        case 1:
                            ImageLoader.getInstance().displayImage("file://" + filePath, reward_select_card_header);
                            break;
                        case 2:
                            // this refers to the Handler itself, so the extracted frame's path is
                            // posted back to this handler.
                            TreasureTools.saveHeaderFromVideo(this, filePath, 7);
                            break;
                    }
                    break;
                case 6:// 不选中申请人
                    if (TreasureJsonParser.getInstance().isSuccess(msg.obj.toString())) {
                        actionNoPass();
                    } else {
                        TreasureTools.showTextToast(getContext(), TreasureJsonParser.getInstance().getMsgContent(msg.obj.toString()));
                    }
                    break;
                case 7:
                    // obj carries the local path of the frame image taken from the video.
                    String head_video_path = (String) msg.obj;
                    ImageLoader.getInstance().displayImage("file://" + head_video_path, reward_select_card_header);
                    break;
                case 100:
                    TreasureTools.showTextToast(getContext(), "申请视频和图片只能查看一次");
                    break;
                case Constants.NET_ERROR_WHAT:
                    TreasureTools.showTextToast(getContext(), msg.obj.toString());
                    break;
                // An expired token opens the login screen without finishing this one.
                case Constants.TOKEN_DISABLE:
                    startActivity(new Intent(getContext(), LoginActivity.class));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reward_select);
        // Views must be bound before prepareContent, because it touches video_play and later
        // replies write into the bound views.
        ButterKnife.bind(this);
        prepareContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its ticks no longer write into the destroyed screen.
        if (counter != null) {
            counter.cancel();
        }
    }

    private void prepareContent() {
        video_play.setVisibility(View.GONE);
        // Restores the user from preferences when the shared user info is null, since every
        // request below needs its access token.
        if (Constants.userInfo == null) {
            Constants.userInfo = TreasureApplication.getInstance().preferences.getUserContent();
        }
        // The two literals join into one key, so the caller must put the id under
        // select_reward_flagreward_id.
        reward_id = getIntent().getStringExtra("select_reward_flag" + "reward_id");
        // The reply arrives as message 1 and leads to initLayout.
        TreasureHttpHelper.getInstance().rewards_id(mActivity, handler, Constants.userInfo.getAccess_token(), reward_id, 1);
    }

    /**
     * 刷新界面信息
     *
     * @param item
     */
    private void initLayout(RewardId item) {
        mRewardItem = item;
        // The server's flag decides whether an applicant is requested (2) or a hint is shown
        // directly through refreshApply.
        flag = item.getFlag();
        ImageLoader.getInstance().displayImage(item.getAvatar(), reward_select_my_avatar);
        reward_select_my_price.setText(item.getPrice() + "");
        reward_select_my_nickname.setText(item.getNickname());
        reward_select_my_manifesto.setText(item.getManifesto());
        if (flag == 2) {
            TreasureHttpHelper.getInstance().applies_index(getContext(), handler, Constants.userInfo.getAccess_token(), reward_id, 2);
        } else {
            // There is no applicant to fetch, so null is passed; refreshApply reads the item only
            // in the flag 2 branch.
            refreshApply(null);
        }
        // The deadline is turned into remaining milliseconds inside MyCounter, and the clock
        // updates once per second.
        counter = new MyCounter(reward_select_time_clock, item.getDeadline());
        counter.start();
    }

    /**
     * 判断红包状态
     *
     * @param item
     */
    private void refreshApply(ApplyIndex item) {
        // Cases 1, 4 and 5 hide the card and show a fixed hint, case 2 fills the card from the
        // item, and any other value, 3 included, only logs.
        switch (flag) {
            case 1:
                reward_select_card.setVisibility(View.GONE);
                reward_select_card_hint_text.setVisibility(View.VISIBLE);
                reward_select_card_hint_text.setText(getResources().getString(R.string.select_reward_hint_nobody_in_time));
                break;
            case 2:
                // The enter animation replays each time a new applicant is shown, including after
                // a rejection or report.
                reward_select_card_layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.card_enter));
                reward_select_card_layout.setVisibility(View.VISIBLE);
                reward_select_card.setVisibility(View.VISIBLE);
                reward_select_card_hint_text.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(item.getAvatar(), reward_select_card_avatar);
                reward_select_card_nickname.setText(item.getNickname());
                // An age of 0 or less hides the text but keeps its space with INVISIBLE, so the
                // row does not shift; an age of 25 shows as 25岁.
                if (item.getAge() > 0) {
                    reward_select_card_age.setText(item.getAge() + "岁");
                    reward_select_card_age.setVisibility(View.VISIBLE);
                } else {
                    reward_select_card_age.setVisibility(View.INVISIBLE);
                }
                // Only 1 and 2 set an icon; any other value keeps whatever icon the previous
                // applicant left.
                switch (item.getSex()) {
                    case 1:
                        reward_select_card_sex.setImageResource(R.mipmap.male);
                        break;
                    case 2:
                        reward_select_card_sex.setImageResource(R.mipmap.female);
                        break;
                }
                // These fields must be set before reload_resource, which builds the cache path
                // from current_id and picks the extension from current_type.
                current_id = item.getId();
                current_type = item.getMedia_type();
                apply_name = item.getNickname();
                reload_resource();
                break;
            case 4:
                reward_select_card.setVisibility(View.GONE);
                reward_select_card_hint_text.setVisibility(View.VISIBLE);
                reward_select_card_hint_text.setText(getResources().getString(R.string.select_reward_hint_noselect_time_out));
                break;
            case 5:
                reward_select_card.setVisibility(View.GONE);
                reward_select_card_hint_text.setVisibility(View.VISIBLE);
                reward_select_card_hint_text.setText(getResources().getString(R.string.select_reward_hint_nobody_time_out));
                break;
            default:
                Log.e("MyRewardSelectActivity", "红包状态不大对吧：status=" + flag);
                break;
        }
    }

    /**
     * 加载宝藏
     */
    void reload_resource() {
        // For reward 12 and applicant 34 with an image, the path becomes the getCacheDir("/tmp")
        // directory plus /12_34.jpg, so each applicant's media has its own file and is reused when
        // the screen is reopened.
        filePath = TreasureApplication.getInstance().getCacheDir("/tmp").getPath() + "/" + reward_id + "_" + current_id;
        switch (current_type) {
            case 1:
                video_play.setVisibility(View.GONE);
                filePath = filePath + ".jpg";
                break;
            case 2:
                video_play.setVisibility(View.VISIBLE);
                filePath = filePath + ".mp4";
                break;
        }
        Log.i(Constants.TREASURE_TAG, "filepath===" + filePath);
        File tmpFile = new File(filePath);
        // An existing file skips the download; otherwise applies_source writes into tmpFile and
        // replies with message 5.
        if (tmpFile.exists()) {
            handler.sendEmptyMessage(5);
        } else {
            TreasureHttpHelper.getInstance().applies_source(getContext(), handler, Constants.userInfo.getAccess_token(),
                    reward_id, current_id, tmpFile, 5);
        }
    }

    /**
     * 不选中申请人操作
     */
    private void actionNoPass() {
        // The card is hidden right after the exit animation starts, and message 0 fires 500 ms
        // later to fetch the next applicant.
        reward_select_card_layout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.card_exit));
        reward_select_card_layout.setVisibility(View.GONE);
        handler.sendEmptyMessageDelayed(0, 500);// 刷新一次
    }

    /**
     * Counts down to the reward deadline in one-second steps, writing into the clock view it was
     * given.
     */
    class MyCounter extends CountDownTimer {
        private TextView tv;

        public MyCounter(TextView clockView, long dead_line_sec) {
            // calcMillisInFuture turns the deadline in seconds into the time left in milliseconds,
            // and 1000 sets the tick interval.
            super(TreasureTools.calcMillisInFuture(dead_line_sec), 1000);
            tv = clockView;
        }

        @Override
        public void onFinish() {
            // Pay time is in seconds and is scaled with 1000L so the product is a long before
            // Reward_Expire_Time is added.
            tv.setText(TreasureTools.friendlyTime(mRewardItem.getPay_at() * 1000L + Constants.Reward_Expire_Time));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left go to secToTime; 65000 ms left gives 65.
            tv.setText(TreasureTools.secToTime(millisUntilFinished / 1000));
        }

    }

    /**
     * 申请选择弹框
     */
    private void showNoPassHint() {
        // Rejection confirmation: the checkbox row toggles passHint, and confirming while it is
        // checked marks the first selection done, after which reward_select_card_no_pass skips
        // this dialog whenever isFirstSelect reports false.
        LayoutInflater dialog_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialog_hint = dialog_inflater.inflate(R.layout.dialog_hint, null);
        final AlertDialog dialog = new AlertDialog.Builder(this).setView(dialog_hint).create();
        dialog.setCanceledOnTouchOutside(false);
        TextView hint_text = (TextView) dialog_hint.findViewById(R.id.dialog_hint_text);
        hint_text.setText("您看不到当前总共的申请人数，一旦选择忽略的申请便无法找回，您确认要pass当前申请人吗？");
        TextView hint_layout_1 = (TextView) dialog_hint.findViewById(R.id.dialog_hint_1);
        hint_layout_1.setVisibility(View.GONE);
        final ImageView hint_select_img = (ImageView) dialog_hint.findViewById(R.id.dialog_hint_select_img);
        final LinearLayout hint_select_layout = (LinearLayout) dialog_hint.findViewById(R.id.dialog_hint_select_layout);
        // passHint is a field, so the box state starts true and carries over to the next dialog
        // within this activity.
        hint_select_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (passHint) {
                    hint_select_img.setImageResource(R.mipmap.checkbox_false);
                    passHint = false;
                } else {
                    hint_select_img.setImageResource(R.mipmap.chosen);
                    passHint = true;
                }
            }
        });
        TextView hint_cancel = (TextView) dialog_hint.findViewById(R.id.dialog_hint_cancel);
        hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView hint_agree = (TextView) dialog_hint.findViewById(R.id.dialog_hint_agree);
        hint_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rejection reply arrives as message 6, the same as on the direct path in
                // reward_select_card_no_pass.
                dialog.dismiss();
                // 同意访问
                if (passHint) {
                    TreasureApplication.getInstance().preferences.notFirstSelect();
                }
                TreasureHttpHelper.getInstance().applies_update(mActivity, handler, Constants.userInfo.getAccess_token(), current_id, reward_id, 2, 6);

            }
        });
        dialog.show();
    }

    /**
     * 申请选择弹框
     */
    private void showAgreeHint() {
        // Accept confirmation names the applicant and hides the checkbox row; confirming sends the
        // accept with reply code 4, which closes the screen on success.
        LayoutInflater dialog_inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialog_hint = dialog_inflater.inflate(R.layout.dialog_hint, null);
        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setView(dialog_hint).create();
        dialog.setCanceledOnTouchOutside(false);
        TextView hint_text = (TextView) dialog_hint.findViewById(R.id.dialog_hint_text);
        // apply_name comes from the current card, so the question names whoever refreshApply
        // showed last.
        hint_text.setText("是否把这个红包发给" + apply_name);
        TextView hint_layout_1 = (TextView) dialog_hint.findViewById(R.id.dialog_hint_1);
        hint_layout_1.setVisibility(View.GONE);
        LinearLayout hint_select_layout = (LinearLayout) dialog_hint.findViewById(R.id.dialog_hint_select_layout);
        hint_select_layout.setVisibility(View.GONE);
        TextView hint_cancel = (TextView) dialog_hint.findViewById(R.id.dialog_hint_cancel);
        hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView hint_agree = (TextView) dialog_hint.findViewById(R.id.dialog_hint_agree);
        hint_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 同意访问
                TreasureHttpHelper.getInstance().applies_update(mActivity, handler, Constants.userInfo.getAccess_token(), current_id, reward_id, 3, 4);

            }
        });
        dialog.show();
    }
}

/*
 * Shows a captured video or photo next to a reward's details before the user submits it. onCreate
 * binds the views and reads every input from the launching intent, then takes a partial wake lock,
 * sizes the layouts, starts a countdown to the reward deadline and builds the media views. In
 * video mode the SurfaceHolder callbacks create the MediaPlayer when the surface appears and
 * release it when the surface goes; the header image and play icon form an overlay that the
 * handler hides once playback starts. Submitting uploads a RewardApplies through
 * TreasureHttpHelper with the same handler, while shot, confirmed cancel and a successful upload
 * set results 6, 2 and 1.
 */
package treasuremap.treasuremap.media;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v7.app.AlertDialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.http.TreasureHttpHelper;
import treasuremap.treasuremap.login.LoginActivity;
import treasuremap.treasuremap.rewards.bean.RewardApplies;
import treasuremap.treasuremap.tools.TreasureJsonParser;
import treasuremap.treasuremap.tools.TreasureTools;

public class PreviewActivity extends TreasureBaseActivity implements SurfaceHolder.Callback {

    @Bind(R.id.preview_content_layout)
    LinearLayout preview_content_layout;

    @Bind(R.id.preview_reward_layout)
    RelativeLayout preview_reward_layout;

    @Bind(R.id.preview_surface_parent)
    RelativeLayout preview_surface_parent;
    /**
     * Created in code by initLayout only when flag is 0, so it stays null in photo mode.
     */
    SurfaceView preview_surface_play;

    @Bind(R.id.preview_header_parent)
    RelativeLayout preview_header_parent;
    ImageView preview_surface_header;
    /**
     * Built only in video mode, unlike preview_surface_header, which initLayout creates in both
     * modes.
     */
    ImageView preview_surface_play_icon;

    @Bind(R.id.preview_reward_description)
    TextView preview_reward_description;

    @Bind(R.id.preview_reward_price)
    TextView preview_reward_price;

    @Bind(R.id.preview_reward_avatar)
    CircleImageView preview_reward_avatar;

    @Bind(R.id.preview_clock)
    TextView preview_clock;

    private String localPath;  // 本地
    private MediaPlayer mediaPlayer;
    private SurfaceHolder mHolder;
    private PowerManager.WakeLock mWakeLock;
    /**
     * Replaced by Constants.WIDTH in prepareContent before initLayout sizes the surface with it.
     */
    private int screenWidth = 480;
    /**
     * Comes from the intent with default 0, and the surface is given exactly this height.
     */
    private int cal_surface_height = 0; // surfaceview 应有的高度

    /**
     * Read from the intent with default 0, so a launch without the extra is treated as video.
     */
    private int flag = 0; // 0=视频 1=照片

    private String localHeaderPath;
    private String reward_id;
    private float price;
    private String avatar;
    private String manifesto;

    private double my_lat, my_lon;
    /**
     * Passed to MyCounter as its dead_line_sec argument and handed back unchanged by preview_shot.
     */
    private long reward_dead_line;
    private MyCounter counter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ButterKnife.bind(this);
        prepareContent();
    }

    private void prepareContent() {
        // Every missing extra falls back to null or zero; a missing deadline still starts the
        // counter with whatever calcMillisInFuture returns for 0.
        this.flag = getIntent().getIntExtra("preview_flag", 0);
        this.localPath = getIntent().getStringExtra("localPath");
        this.localHeaderPath = getIntent().getStringExtra("localHeaderPath");

        this.cal_surface_height = getIntent().getIntExtra("cal_surface_height", 0);

        this.reward_id = getIntent().getStringExtra("reward_content_id");
        this.price = getIntent().getFloatExtra("reward_content_price", 0F);
        this.avatar = getIntent().getStringExtra("reward_content_avatar");
        this.manifesto = getIntent().getStringExtra("reward_content_manifesto");
        this.my_lat = getIntent().getDoubleExtra("my_location_lat", 0);
        this.my_lon = getIntent().getDoubleExtra("my_location_lon", 0);
        this.reward_dead_line = getIntent().getLongExtra("reward_dead_line", 0);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is open; onDestroy releases
        // it only if it is still held.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Constants.TREASURE_TAG);
        mWakeLock.acquire();

        this.screenWidth = Constants.WIDTH;
        // Both layout heights come from the intent; with the extras missing the layouts get height
        // 0.
        ViewGroup.LayoutParams contentParams = preview_content_layout.getLayoutParams();
        contentParams.height = getIntent().getIntExtra("content_param_height", 0);
        preview_content_layout.setLayoutParams(contentParams);

        ViewGroup.LayoutParams rewardParams = preview_reward_layout.getLayoutParams();
        rewardParams.height = getIntent().getIntExtra("reward_param_height", 0);
        preview_reward_layout.setLayoutParams(rewardParams);

        // Started before the views are filled in. When it ends it finishes this screen, whatever
        // mode it is in; onDestroy stops it.
        counter = new MyCounter(this.preview_clock, this.reward_dead_line);
        counter.start();

        initLayout();
    }

    private void initLayout() {
        // The empty-string concatenation turns coins2str's result into the text.
        this.preview_reward_price.setText("" + TreasureTools.coins2str(this.price));
        this.preview_reward_description.setText(this.manifesto);
        ImageLoader.getInstance().displayImage(this.avatar, this.preview_reward_avatar);

        // The video surface goes into preview_surface_parent, while the header overlay goes into
        // the separate preview_header_parent, so the overlay can be hidden without touching the
        // surface.
        if (flag == 0) {
            preview_surface_play = new SurfaceView(getContext());
            RelativeLayout.LayoutParams surface_params =
                    new RelativeLayout.LayoutParams(screenWidth, cal_surface_height);
            surface_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
            preview_surface_parent.addView(preview_surface_play, surface_params);
        }

        RelativeLayout.LayoutParams header_param =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        preview_surface_header = new ImageView(getContext());
        preview_surface_header.setScaleType(ImageView.ScaleType.CENTER_CROP);
        preview_header_parent.addView(preview_surface_header, header_param);

        if (flag == 0) {
            RelativeLayout.LayoutParams play_params =
                    new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            play_params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            preview_surface_play_icon = new ImageView(getContext());
            preview_header_parent.addView(preview_surface_play_icon, play_params);
        }

        ImageLoader.getInstance().displayImage("file://" + this.localHeaderPath, preview_surface_header);
        if (flag == 0) {
            preview_surface_play_icon.setImageResource(R.mipmap.play);

            // Registering this activity as callback makes surfaceCreated build the player once the
            // surface exists.
            mHolder = preview_surface_play.getHolder();
            mHolder.addCallback(this);
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

            // Tapping the video pauses it, rewinds to the start and shows the overlay again.
            preview_surface_play.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mediaPlayer.pause();
                    mediaPlayer.seekTo(0);
                    preview_surface_header.setVisibility(View.VISIBLE);
                    preview_surface_play_icon.setVisibility(View.VISIBLE);
                }
            });

            preview_surface_play_icon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mediaPlayer.start();
                    // Message 0 hides the header and play icon 100 ms after playback starts.
                    handler.sendEmptyMessageDelayed(0, 100);
                }
            });
        }
        preview_surface_header.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (flag == 0) {
                    mediaPlayer.start();
                    handler.sendEmptyMessageDelayed(0, 100);
                } else {
                    // In photo mode a tap opens ImageDetailActivity on the local photo path
                    // instead of playing.
                    Intent intent = new Intent(getContext(), ImageDetailActivity.class);
                    intent.putExtra("image_url", localHeaderPath);
                    intent.putExtra("image_flag", 0);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
            }
        });
    }

    @OnClick(R.id.preview_shot)
    void preview_shot() {
        // Returns the reward's id, manifesto, price, avatar and deadline under result 6, so the
        // caller has the reward data again after this screen closes.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("reset_id", this.reward_id);
        bundle.putString("reset_manifesto", this.manifesto);
        bundle.putFloat("reset_price", this.price);
        bundle.putString("reset_avatar", this.avatar);
        bundle.putLong("reward_dead_line", reward_dead_line);
        intent.putExtras(bundle);
        setResult(6, intent);
        finish();
    }

    @OnClick(R.id.preview_cancel)
    void preview_cancel() {
        // Both branches differ only in the dialog message, naming video or photo.
        if (flag == 0) {
            new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("确定放弃当前视频吗?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The result is set only when the user confirms; the negative button
                            // just dismisses the dialog and leaves the screen open.
                            setResult(2);
                            finish();
                        }
                    }).create().show();
        } else {
            new AlertDialog.Builder(getContext())
                    .setTitle("提示")
                    .setMessage("确定放弃当前照片吗?")
                    .setNegativeButton("取消", null)
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(2);
                            finish();
                        }
                    }).create().show();
        }
    }

    @OnClick(R.id.preview_submit)
    void preview_submit() {
        // Playback is paused before uploading, so the player can play again if the upload fails.
        // pause() is called only while playing, so a paused player is left as it is.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }

        RewardApplies applies = new RewardApplies();
        applies.setReward_id(reward_id);
        applies.setApply_longitude(my_lon);
        applies.setApply_latitude(my_lat);

        // Video is sent as media type 2 with its file path; photo as type 1 with no video.
        if (flag == 0) {
            applies.setApply_media_type(2);
            applies.setApply_video(this.localPath);
        } else if (flag == 1){
            applies.setApply_media_type(1);
            applies.setApply_video(null);
        }

        // The header image is sent in both modes: the cover for a video, the photo itself
        // otherwise.
        applies.setApply_image(this.localHeaderPath);

        applies.setApply_extra(null);

        // The request uses the access token from Constants.userInfo; handler's cases 1,
        // NET_ERROR_WHAT and TOKEN_DISABLE read its outcomes.
        TreasureHttpHelper.getInstance().applies(getContext(), handler,
                Constants.userInfo.getAccess_token(), applies, 1);
    }

    @Override
    public void onBackPressed() {
        // Back goes through the confirmation dialog, so leaving this way always asks first and
        // sets result 2 on confirm.
        preview_cancel();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    public void surfaceCreated(SurfaceHolder holder) {
        // A new player is built each time the surface is created and draws onto mHolder.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setDisplay(mHolder);

        try {
            mediaPlayer.setDataSource(localPath);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // When playback ends the overlay returns, so the next tap on it starts again.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                preview_surface_header.setVisibility(View.VISIBLE);
                preview_surface_play_icon.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The player goes with its surface; surfaceCreated builds a new one when the surface is back.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.release();
        mediaPlayer = null;
    }

    @Override
    protected void onDestroy() {
        // The player is stopped only when playing before release.
        if (flag == 0) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
            }
            if (mHolder != null) {
                mHolder.removeCallback(this);
            }
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Cancelling keeps onFinish from calling finish on a destroyed screen.
        counter.cancel();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish call here, including those from the counter and the handler, uses this exit
        // animation.
        overridePendingTransition(R.anim.none_anim, R.anim.exit);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Sent with a delay by the play taps to hide the overlay once playback runs.
                case 0:
                    preview_surface_header.setVisibility(View.GONE);
                    preview_surface_play_icon.setVisibility(View.GONE);
                    break;
                case 1:
                    // On success the result is set to 1 and the screen closes. On failure the
                    // server's message is shown.
                    if (TreasureJsonParser.getInstance().isSuccess(msg.obj.toString())) {
                        PreviewActivity.this.setResult(1);
                        finish();
                    } else {
                        TreasureTools.showTextToast(getContext(), TreasureJsonParser.getInstance().getMsgContent(msg.obj.toString()));
                    }
                    break;
                // Network errors show the message parsed from msg.obj and leave the screen open.
                case Constants.NET_ERROR_WHAT:
                    TreasureTools.showTextToast(getContext(), TreasureJsonParser.getInstance().getMsgContent(msg.obj.toString()));
                    break;
                // A disabled token opens LoginActivity without finishing this screen.
                case Constants.TOKEN_DISABLE:
                    Intent intent = new Intent(getContext(), LoginActivity.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Counts down to the reward deadline on the main thread, showing the time left and closing the
     * screen when it runs out.
     */
    class MyCounter extends CountDownTimer {

        private TextView tv;

        public MyCounter(TextView clockView, long dead_line_sec) {
            // Ticks every 1000 ms over the span calcMillisInFuture derives from the deadline.
            super(TreasureTools.calcMillisInFuture(dead_line_sec), 1000);
            tv = clockView;
        }

        @Override
        public void onFinish() {
            tv.setText("00:00:00");
            TreasureTools.showTextToast(PreviewActivity.this, "很遗憾红包过期了");
            PreviewActivity.this.finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Milliseconds are cut to whole seconds: 3,661,500 ms gives 3661 seconds for
            // secToTime.
            tv.setText(TreasureTools.secToTime(millisUntilFinished / 1000));
        }
    }
}

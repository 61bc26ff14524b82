/*
 * Plays a video from the "media_url" intent extra on a SurfaceView. Playback starts only once the
 * surface exists: the surface callback points the shared MediaPlayer at it and prepares it on a
 * background thread. When the player is ready, onPrepared sizes the surface to the video's aspect
 * ratio and starts playback. Taps then toggle pause and play, and the end of playback closes the
 * screen. A partial wake lock is held while visible and is dropped in onStop and onDestroy, where
 * the player is also released.
 */
package treasuremap.treasuremap.rewards;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.Constants;
import treasuremap.treasuremap.common.TreasureBaseActivity;

@SuppressWarnings("deprecation")
public class SelectPrewiewActivity extends TreasureBaseActivity {
	
	@Bind(R.id.select_preview_surfaceview) SurfaceView select_preview_surfaceview;
	@Bind(R.id.select_surface_parent) RelativeLayout select_surface_parent;
	@Bind(R.id.video_play) ImageView video_play;
	
	/**
	 * Created in initLayout and shared with MyVideoCallback; set to null after release in
	 * onDestroy.
	 */
	private MediaPlayer mediaPlayer;
	private String mediaUrl;
	private SurfaceHolder holder;
	/**
	 * True only after onPrepared saw a nonzero video size. It is cleared on each surface creation
	 * and on an initLayout failure, and it gates both tap toggling and finishing on completion.
	 */
	private boolean videoIsOk = false;
	
	private PowerManager.WakeLock mWakeLock;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_preview);
		ButterKnife.bind(this);
		prepareContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	/**
	 * Back on the screen the wake lock is taken again, and the surface made again plays the video.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// On the first start the lock is already held from prepareContent, and this check avoids a
		// second acquire. Wake locks count acquires by default, so a second acquire would need a
		// second release.
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback is only paused; it is not restarted in onStart.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
	
	private void prepareContent() {

		mediaUrl = getIntent().getStringExtra("media_url");
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, Constants.TREASURE_TAG);
		// Acquired without a timeout, so the partial wake lock stays held until onStop or onDestroy
		// releases it.
		mWakeLock.acquire();
		initLayout();
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);

	}
	
	private void initLayout(){
		try {
			video_play.setVisibility(View.GONE);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.reset();
			holder = select_preview_surfaceview.getHolder();
			// No data source is set yet; that waits until the surface is created, when the player
			// has something to draw on.
			holder.addCallback(new MyVideoCallback(SelectPrewiewActivity.this,
					mediaPlayer, mediaUrl));
			// Uses a deprecated call, which is why deprecation warnings are suppressed for the
			// class.
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					int video_width = mediaPlayer.getVideoWidth();
					int video_height = mediaPlayer.getVideoHeight();
					// Both sizes are 0 when the player has no video size, for example for an
					// audio-only stream. In that case nothing starts and videoIsOk stays false.
					if (video_width != 0 && video_height != 0) {
						videoIsOk = true;
						setVideoSize();
						mediaPlayer.start();
					}
				}
			});

			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							// Closing happens only for a video that actually passed the size check
							// in onPrepared.
							if (videoIsOk) {
								finish();
								overridePendingTransition(R.anim.enter, R.anim.exit);
							}
						}
					});

			select_preview_surfaceview.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					if(mediaPlayer != null && videoIsOk){
						// The play icon is shown while paused and hidden while playing.
						if(mediaPlayer.isPlaying()){
							video_play.setVisibility(View.VISIBLE);
							mediaPlayer.pause();
						}else{
							video_play.setVisibility(View.GONE);
							mediaPlayer.start();
						}
					}
				}
			});
			
		} catch (Exception exception) {
			// Leaves taps and completion inert, since both check this flag.
			videoIsOk = false;
			exception.printStackTrace();
			Log.e("videoPlayer", "initLayout exception, errmsg=" + exception.getMessage());
		}
	}

	private void initSurface(){
		RelativeLayout.LayoutParams parentParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);  
	    parentParams.height = Constants.WIDTH;
	    select_surface_parent.setLayoutParams(parentParams);
	}
	
	/**
	 * Fits the video to the screen width, then falls back to fitting the height if that would be
	 * too tall.
	 */
	private void setVideoSize() {
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		int video_real_width = mediaPlayer.getVideoWidth();
		int video_real_height = mediaPlayer.getVideoHeight();

		Log.e("", "video width=" + video_real_width + ", height=" + video_real_height
				+ ", screen width=" + dm.widthPixels + ", height=" + dm.heightPixels);

		if (video_real_width != 0 && video_real_height != 0) {
			int video_set_width = dm.widthPixels;
			// On a 1080x1920 screen, a 640x480 video gives 1080*480/640 = 810, which fits. A
			// 480x1280 video gives 2880, which is over 1920, so the height becomes 1920 and the
			// width 1920*480/1280 = 720. Integer division truncates each result.
			int video_set_height = video_set_width * video_real_height / video_real_width;

			// 高度大于屏幕，重新设置大小
			if (video_set_height > dm.heightPixels) {
				video_set_height = dm.heightPixels;
				video_set_width = video_set_height * video_real_width / video_real_height;

			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					video_set_width, video_set_height);

			Log.e("", "finally width=" + params.width + ", height=" + params.height);

			// Centers the resized surface so the unused space is split evenly on both sides.
			params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
			select_preview_surfaceview.setLayoutParams(params);
		}
	}
	
	/**
	 * An inner class, so it writes the activity's videoIsOk directly.
	 */
	class MyVideoCallback implements SurfaceHolder.Callback {

		Activity activity;
		MediaPlayer videoPlayer;
		String video_url;

		public MyVideoCallback(Activity activity,
				MediaPlayer videoPlayer, String videoUrl) {
			this.activity = activity;
			this.videoPlayer = videoPlayer;
			this.video_url = videoUrl;
		}

		@Override
		public void surfaceChanged(SurfaceHolder surfaceHolder, int format,
				int width, int height) {

		}

		@Override
		public void surfaceCreated(final SurfaceHolder surfaceHolder) {
			Log.e("", "surfaceCreated | enter, article=" + this.video_url);
			surfaceHolder.setKeepScreenOn(true);
			videoIsOk = false; // taps wait until the player below is prepared again
			new Thread() {
				// Runs off the UI thread. The player is reset first because a data source can only
				// be set from the idle state, and a previous surface may already have prepared it.
				public synchronized void run() {
					if (videoPlayer != null) {
						videoPlayer.setDisplay(surfaceHolder);

						try {
							videoPlayer.reset();
							videoPlayer.setDataSource(video_url);
							videoPlayer.prepareAsync();
						} catch (Exception exception) {
							Log.e("", "surfaceCreated | errmsg=" + exception.getMessage());
						}
					}
				}
			}.start();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
			// Only logs; pausing is handled in onStop.
			Log.e("", "surfaceDestroyed");
		}
	}
}

/*
 * Takes one capture with the camera and hands it back to the caller. The camera is opened in
 * onResume and released in onPause. Preview starts only when both the camera and the surface
 * exist, whichever of the two arrives second. A photo runs takePhoto, savePhoto, returnCapture. A
 * video runs startRecording, then stopRecording(true) from the button or the timer's message, then
 * the frame save, then handler, then returnCapture. isRecording and busy keep the two paths from
 * overlapping, and an optional deadline counter closes the screen when the reward's time runs out.
 */
package treasuremap.treasuremap.media;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.TreasureApplication;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.tools.ProgressTimer;
import treasuremap.treasuremap.tools.TreasureTools;

/**
 * Capture for applying to a reward: a photo, or a video of at most MAX_RECORD_MILLIS, taken with
 * the back camera. On success it answers result 2 with the capture (preview_flag 1 photo / 0
 * video, localPath, localHeaderPath = the photo or the video's first frame), the sizes the preview
 * screen copies (cal_surface_height, content_param_height, reward_param_height) and the reward
 * extras it was started with, under the same keys. Back answers RESULT_CANCELED, as does the
 * reward running out meanwhile.
 */
public class VideoRecorderActivity extends TreasureBaseActivity implements SurfaceHolder.Callback {

    /**
     * The recording limit handed to ProgressTimer. The recorder's own cap in startRecording is set
     * one second above it.
     */
    private static final long MAX_RECORD_MILLIS = 10 * 1000;
    /**
     * Recordings shorter than this are deleted in stopRecording. Time is measured with
     * elapsedRealtime, so changes to the wall clock do not affect it.
     */
    private static final long MIN_RECORD_MILLIS = 1000;
    /**
     * 999 is what ProgressTimer sends when the recording time is used up; 7 is the reply of
     * TreasureTools.saveHeaderFromVideo with the saved frame's path.
     */
    private static final int MSG_RECORD_TIME_UP = 999;
    private static final int MSG_HEADER_SAVED = 7;

    /**
     * Result code and preview_flag values that the caller reads to tell a photo from a video; they
     * must match the values on that side.
     */
    private static final int RESULT_CAPTURED = 2;
    private static final int FLAG_VIDEO = 0;
    private static final int FLAG_PHOTO = 1;

    private LinearLayout content_layout;
    private RelativeLayout surface_parent;
    private RelativeLayout reward_layout;
    private ProgressBar progressBar;
    private TextView clock;
    private TextView photoBtn;
    private TextView recordBtn;
    private View hintLayout;

    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    /**
     * Set by the surface callbacks. openCamera and surfaceCreated both check it, so preview starts
     * once the camera and the surface both exist, in either order.
     */
    private boolean surfaceReady = false;

    private Camera camera;
    private Camera.Size previewSize;
    /**
     * The angle in degrees by which the camera image must turn to be upright. It drives the
     * display orientation, the photo rotation and the video's orientation hint, and the default of
     * 90 stays when the camera info cannot be read.
     */
    private int cameraOrientation = 90;
    private MediaRecorder mediaRecorder;
    private ProgressTimer progressTimer;
    private CountDownTimer deadlineCounter;
    private boolean isRecording = false;
    private long recordStart;
    /**
     * True while a picture is being taken or a video's frame is being saved; other actions wait.
     */
    private boolean busy = false;
    /**
     * The current recording's file. It is kept after stop so that handler can return its path once
     * the frame is saved.
     */
    private File videoFile;

    private int screenWidth;
    /**
     * Starts as 4:3 of the width and is recomputed from the chosen preview size in openCamera. The
     * caller receives the last value with the result.
     */
    private int cal_surface_height;

    private String reward_id;
    private String manifesto;
    private float price;
    private String avatar;
    private long reward_dead_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_recorder);
        prepareContent();
    }

    private void prepareContent() {
        reward_id = getIntent().getStringExtra("reward_id");
        manifesto = getIntent().getStringExtra("reward_content_manifesto");
        price = getIntent().getFloatExtra("reward_content_price", 0F);
        avatar = getIntent().getStringExtra("reward_content_avatar");
        // A deadline of 0, including a missing extra, starts no counter, so the screen never
        // closes by itself.
        reward_dead_line = getIntent().getLongExtra("reward_dead_line", 0);

        content_layout = (LinearLayout) findViewById(R.id.video_recorder_content_layout);
        surface_parent = (RelativeLayout) findViewById(R.id.video_recorder_surface_parent);
        reward_layout = (RelativeLayout) findViewById(R.id.video_recorder_reward_layout);
        progressBar = (ProgressBar) findViewById(R.id.video_recorder_progress);
        clock = (TextView) findViewById(R.id.video_recorder_clock);
        photoBtn = (TextView) findViewById(R.id.video_recorder_photo);
        recordBtn = (TextView) findViewById(R.id.video_recorder_record);
        hintLayout = findViewById(R.id.video_recorder_hint_layout);

        ((TextView) findViewById(R.id.video_recorder_reward_price)).setText("￥" + TreasureTools.coins2str(price));
        ((TextView) findViewById(R.id.video_recorder_reward_description)).setText(manifesto);
        ImageLoader.getInstance().displayImage(avatar,
                (CircleImageView) findViewById(R.id.video_recorder_reward_avatar));

        // The visible capture area is a square as wide as the screen. The camera surface keeps the
        // preview's aspect ratio, so it is taller and its lower part is cut off.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Example: a 1080-pixel-wide screen gives 1080 * 4 / 3 = 1440 until openCamera knows the
        // real preview ratio.
        cal_surface_height = screenWidth * 4 / 3;
        ViewGroup.LayoutParams lp = content_layout.getLayoutParams();
        lp.height = screenWidth;
        content_layout.setLayoutParams(lp);

        surfaceView = new SurfaceView(getContext());
        RelativeLayout.LayoutParams surface_params = new RelativeLayout.LayoutParams(screenWidth, cal_surface_height);
        surface_params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        // Index 0, so the progress bar is drawn over the camera picture.
        surface_parent.addView(surfaceView, 0, surface_params);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        // Needed on early Android versions for camera preview surfaces; later versions set this by
        // themselves and ignore the call.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        findViewById(R.id.video_recorder_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles the recording: a second tap stops it and keeps it.
                if (isRecording) {
                    stopRecording(true);
                } else {
                    startRecording();
                }
            }
        });

        // The how-to hint shows on the first visit only.
        if (TreasureApplication.getInstance().preferences.isFirstVideo()) {
            hintLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.video_recorder_hint_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hintLayout.setVisibility(View.GONE);
                    TreasureApplication.getInstance().preferences.notFirstVideo();
                }
            });
        }

        if (reward_dead_line > 0) {
            // Counts down the time TreasureTools.calcMillisInFuture derives from the deadline,
            // ticking once a second and showing the whole seconds left.
            deadlineCounter = new CountDownTimer(TreasureTools.calcMillisInFuture(reward_dead_line), 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    clock.setText(TreasureTools.secToTime(millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    clock.setText("00:00:00");
                    TreasureTools.showTextToast(getContext(), "很遗憾红包过期了");
                    // Throws away any running recording before the screen closes with
                    // RESULT_CANCELED.
                    stopRecording(false);
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened here and released in onPause, so the camera is free for other apps while this
        // screen is not in front.
        openCamera();
    }

    @Override
    protected void onPause() {
        // Leaving the screen mid-recording throws that recording away.
        stopRecording(false);
        // The recorder is stopped before the camera is released, because while recording the
        // recorder holds the unlocked camera.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (deadlineCounter != null) {
            deadlineCounter.cancel();
        }
        // Removes any pending time-up or frame-saved message, so handler does not act on a closed
        // screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        stopRecording(false);
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Every exit goes through here, including returnCapture and the deadline, so all of them
        // use the same closing animation.
        overridePendingTransition(R.anim.none_anim, R.anim.exit);
    }

    private void openCamera() {
        // Guards against a second open while a camera is held. Camera.open throws for a camera
        // that is already in use.
        if (camera != null) {
            return;
        }
        try {
            // Camera.open() returns the first back-facing camera, or null when there is none, and
            // throws when the camera is busy or access is refused. Both cases end at the toast
            // below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            TreasureTools.showTextToast(getContext(), "无法打开相机，请检查相机权限");
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Reads the mounting angle of camera 0. If that call fails, the default of 90 applies.
            Camera.getCameraInfo(0, info);
            cameraOrientation = info.orientation;
        } catch (RuntimeException e) {
            cameraOrientation = 90;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            // Preview, and with it video, is capped at 1280 pixels wide; the photo is capped at
            // 1600. Each cap goes through chooseSize.
            previewSize = chooseSize(parameters.getSupportedPreviewSizes(), 1280);
            if (previewSize != null) {
                parameters.setPreviewSize(previewSize.width, previewSize.height);
            }
            Camera.Size pictureSize = chooseSize(parameters.getSupportedPictureSizes(), 1600);
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            // When the camera rejects the settings, previewSize is cleared. The surface then keeps
            // its current height and the recorder uses its default video size.
            previewSize = null;
        }
        camera.setDisplayOrientation(cameraOrientation);

        // Upright on screen the preview's long side is its height.
        if (previewSize != null && previewSize.height > 0) {
            int longSide = Math.max(previewSize.width, previewSize.height);
            int shortSide = Math.min(previewSize.width, previewSize.height);
            // Example: a 1280x720 preview on a 1080-wide screen gives 1080 * 1280 / 720 = 1920.
            // The extra height below the square is cut off.
            cal_surface_height = screenWidth * longSide / shortSide;
            ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
            lp.height = cal_surface_height;
            surfaceView.setLayoutParams(lp);
        }
        // If the surface came first, preview starts now; otherwise surfaceCreated starts it.
        if (surfaceReady) {
            startPreview();
        }
    }

    /**
     * The largest size no wider than maxWidth, or the smallest size when all are wider.
     */
    private Camera.Size chooseSize(List<Camera.Size> sizes, int maxWidth) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        Camera.Size smallest = sizes.get(0);
        // Example with maxWidth 1280 and the sizes 1920x1080, 1280x720 and 640x480: 1920 is
        // skipped, and 1280x720 (921600 pixels) beats 640x480 (307200), so it is chosen. With only
        // 1920x1080 and 2560x1440, the narrowest size, 1920x1080, comes back.
        for (Camera.Size size : sizes) {
            if (size.width < smallest.width) {
                smallest = size;
            }
            // The comparison is strict, so on equal areas the size met first is kept.
            if (size.width <= maxWidth && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best != null ? best : smallest;
    }

    private void startPreview() {
        try {
            // The display must be set before startPreview, or the preview has no surface to draw
            // on.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            TreasureTools.showTextToast(getContext(), "相机预览失败");
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        if (camera != null) {
            startPreview();
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // While recording, the camera is unlocked and in the recorder's hands, so stopPreview is
        // not called on it.
        if (camera != null && !isRecording) {
            camera.stopPreview();
        }
    }

    // ==============照片==============

    private void takePhoto() {
        // Ignored while a recording runs or an earlier capture is still being processed, so two
        // results cannot race.
        if (camera == null || isRecording || busy) {
            return;
        }
        // Cleared again in savePhoto, or in the catch below when takePicture throws.
        busy = true;
        try {
            // Only the JPEG callback is passed; the shutter and raw callbacks are null.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    savePhoto(data);
                }
            });
        } catch (RuntimeException e) {
            busy = false;
            TreasureTools.showTextToast(getContext(), "拍照失败，请重试");
        }
    }

    /**
     * Turns the JPEG upright as it was seen on screen and saves it; the photo is both the capture
     * and its cover.
     */
    private void savePhoto(byte[] data) {
        // Cleared first, so the user can try again after any of the outcomes below, failures
        // included.
        busy = false;
        Bitmap bitmap = (data == null || data.length == 0) ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            TreasureTools.showTextToast(getContext(), "拍照失败，请重试");
            restartPreview();
            return;
        }
        if (cameraOrientation != 0) {
            Matrix matrix = new Matrix();
            // Example: with an orientation of 90, a 1600x1200 landscape JPEG becomes a 1200x1600
            // portrait bitmap.
            matrix.postRotate(cameraOrientation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the very same bitmap. Recycling it in that case would
            // destroy the one still in use.
            if (rotated != bitmap) {
                bitmap.recycle();
                bitmap = rotated;
            }
        }
        File photo = new File(captureDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;
        boolean saved;
        try {
            out = new FileOutputStream(photo);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            saved = false;
        } finally {
            // The bitmap is freed whether or not compress succeeded, and the stream is closed
            // after it.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failing close can leave the file incomplete, so the photo counts as not
                    // saved.
                    saved = false;
                }
            }
        }
        if (!saved) {
            // Removes any partial file before the preview restarts for another try.
            photo.delete();
            TreasureTools.showTextToast(getContext(), "照片保存失败");
            restartPreview();
            return;
        }
        // A photo is its own cover, so both paths name the same file.
        returnCapture(FLAG_PHOTO, photo.getPath(), photo.getPath());
    }

    /**
     * takePicture stops the preview; it is started again when the user stays on this screen.
     */
    private void restartPreview() {
        if (camera != null && surfaceReady) {
            startPreview();
        }
    }

    // ==============视频==============

    private void startRecording() {
        if (camera == null || isRecording || busy) {
            return;
        }
        videoFile = new File(captureDir(), "video_" + System.currentTimeMillis() + ".mp4");
        mediaRecorder = new MediaRecorder();
        try {
            // The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
            // it again.
            camera.unlock();
            mediaRecorder.setCamera(camera);
            // MediaRecorder needs its sources, then the output format, then the encoders, in this
            // order. Setting them out of order throws an IllegalStateException.
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            if (previewSize != null) {
                // Records at the preview size chosen in openCamera, so the video matches what the
                // surface showed. Without a chosen size, the recorder's default is used.
                mediaRecorder.setVideoSize(previewSize.width, previewSize.height);
            }
            mediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            // Stored in the file so that players turn the video upright. The frames themselves are
            // not rotated.
            mediaRecorder.setOrientationHint(cameraOrientation);
            // A backstop only: the ProgressTimer ends the recording at MAX_RECORD_MILLIS.
            mediaRecorder.setMaxDuration((int) MAX_RECORD_MILLIS + 1000);
            mediaRecorder.setOutputFile(videoFile.getPath());
            mediaRecorder.setPreviewDisplay(holder.getSurface());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            // A failure anywhere in the setup undoes it: the recorder is released, the camera
            // relocked and the unused file removed.
            releaseRecorder();
            videoFile.delete();
            TreasureTools.showTextToast(getContext(), "无法录像，请检查相机和录音权限");
            return;
        }
        // State and buttons change only after start() has succeeded, so a failed start leaves the
        // screen unchanged.
        isRecording = true;
        recordStart = SystemClock.elapsedRealtime();
        photoBtn.setEnabled(false);
        photoBtn.setAlpha(0.4f);
        recordBtn.setText(R.string.video_recorder_stop);
        // The timer fills progressBar over MAX_RECORD_MILLIS. When it runs out, handler stops the
        // recording with keep set to true.
        progressTimer = new ProgressTimer(MAX_RECORD_MILLIS, 100, progressBar, handler);
        progressTimer.start();
    }

    /**
     * keep false throws the recording away (back, leaving, time out of the reward). keep true
     * checks it and has its first frame saved; the result goes out when that frame is ready.
     */
    private void stopRecording(boolean keep) {
        if (!isRecording) {
            return;
        }
        // Cleared first, so a later call, for example from onPause after the button already
        // stopped the recording, returns at the top.
        isRecording = false;
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        boolean stopped = true;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing usable was recorded.
            stopped = false;
        }
        // Released before the checks below, so the camera is relocked on every path, whether the
        // recording is kept or not.
        releaseRecorder();
        progressBar.setProgress(0);
        photoBtn.setEnabled(true);
        photoBtn.setAlpha(1f);
        recordBtn.setText(R.string.video_recorder_record);

        if (!keep) {
            videoFile.delete();
            return;
        }
        // Example: a stop 800 ms after the start is under MIN_RECORD_MILLIS, so the file is
        // deleted. The same happens to a file left empty by a failed stop.
        if (!stopped || SystemClock.elapsedRealtime() - recordStart < MIN_RECORD_MILLIS
                || !videoFile.exists() || videoFile.length() == 0) {
            videoFile.delete();
            TreasureTools.showTextToast(getContext(), "录制时间太短，请重新录制");
            return;
        }
        // Blocks new photos and recordings until handler receives the frame reply and clears the
        // flag.
        busy = true;
        // The reply comes through handler, on the main thread, where returnCapture can safely
        // finish the screen.
        TreasureTools.saveHeaderFromVideo(handler, videoFile.getPath(), MSG_HEADER_SAVED);
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Gives the camera back to this activity for preview and photos.
        if (camera != null) {
            try {
                camera.lock();
            } catch (RuntimeException e) {
                // Already locked when unlock() itself failed.
            }
        }
    }

    /**
     * Created on the main thread, so both of its cases run there and may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RECORD_TIME_UP:
                    stopRecording(true);
                    break;
                case MSG_HEADER_SAVED:
                    // Cleared even when the frame failed, so the user can record again.
                    busy = false;
                    String headerPath = (String) msg.obj;
                    // A null path or a missing file means the frame could not be saved. Nothing is
                    // returned and the screen stays open for another try.
                    if (headerPath == null || !new File(headerPath).exists()) {
                        TreasureTools.showTextToast(getContext(), "视频处理失败，请重新录制");
                        return;
                    }
                    returnCapture(FLAG_VIDEO, videoFile.getPath(), headerPath);
                    break;
            }
        }
    };

    private File captureDir() {
        // The same "/camera" folder that the camera path relies on. It is created again if it has
        // gone missing since the last capture.
        File dir = TreasureApplication.getInstance().getCacheDir("/camera");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Result 2 for TreasureMapFragment, which forwards all of this to PreviewActivity.
     */
    private void returnCapture(int flag, String localPath, String localHeaderPath) {
        // When the layout has not been measured yet, this falls back to screenWidth, the height
        // prepareContent set for it.
        int content_height = content_layout.getHeight() > 0 ? content_layout.getHeight() : screenWidth;
        int reward_height = reward_layout.getHeight();
        if (reward_height <= 0) {
            // An unmeasured reward strip is measured at exact screen width with free height, which
            // yields the height its content needs.
            reward_layout.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            reward_height = reward_layout.getMeasuredHeight();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("preview_flag", flag);
        bundle.putString("localPath", localPath);
        bundle.putString("localHeaderPath", localHeaderPath);
        bundle.putInt("cal_surface_height", cal_surface_height);
        bundle.putInt("content_param_height", content_height);
        bundle.putInt("reward_param_height", reward_height);
        bundle.putString("reward_id", reward_id);
        bundle.putString("reward_content_manifesto", manifesto);
        bundle.putFloat("reward_content_price", price);
        bundle.putString("reward_content_avatar", avatar);
        bundle.putLong("reward_dead_line", reward_dead_line);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        // The result is set before finish, so the caller receives code 2 with these extras.
        setResult(RESULT_CAPTURED, intent);
        finish();
    }
}

package treasuremap.treasuremap.message.adapter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.media.view.ImageViewTouch;
import treasuremap.treasuremap.tools.TreasureTools;

/**
 * Full-screen picture from the "img_url" extra: a "file://" URI, a bare local path (a sent chat
 * picture) or a remote URL. It can be zoomed and moved; a single tap closes it.
 */
public class ImageActivity extends TreasureBaseActivity {

    private ImageViewTouch image_activity_image;
    private ProgressBar image_activity_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);

        image_activity_image = (ImageViewTouch) findViewById(R.id.image_activity_image);
        image_activity_progress = (ProgressBar) findViewById(R.id.image_activity_progress);
        image_activity_image.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                finish();
            }
        });

        String img_url = getIntent().getStringExtra("img_url");
        if (img_url == null || img_url.isEmpty()) {
            TreasureTools.showTextToast(getContext(), "图片不存在");
            finish();
            return;
        }
        // The image loader needs a scheme; a sent chat picture comes as a plain file path.
        if (img_url.startsWith("/")) {
            img_url = "file://" + img_url;
        }
        ImageLoader.getInstance().displayImage(img_url, image_activity_image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                image_activity_progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                image_activity_progress.setVisibility(View.GONE);
                TreasureTools.showTextToast(getContext(), "图片加载失败");
            }
        });
    }
}

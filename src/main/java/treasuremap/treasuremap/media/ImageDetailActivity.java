package treasuremap.treasuremap.media;

import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import treasuremap.treasuremap.R;
import treasuremap.treasuremap.common.TreasureBaseActivity;
import treasuremap.treasuremap.media.view.ImageViewTouch;

public class ImageDetailActivity extends TreasureBaseActivity {
    /**
     * A missing extra reads as 0, so the path is treated as local by default.
     */
    private int image_flag = 0; //0:本地   1：远程
    private String image_url = "";
    @Bind(R.id.img_detail_image)
    ImageViewTouch img_detail_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_img_detail);
        // Must run before prepareContent, which uses img_detail_image.
        ButterKnife.bind(this);

        prepareContent();
    }

    private void prepareContent() {
        image_flag = getIntent().getIntExtra("image_flag", 0);
        image_url = getIntent().getStringExtra("image_url");

        if (image_flag == 0) {
            image_url = "file://"+image_url;
        }

        // Loaded off the UI thread, so a remote image does not block it.
        ImageLoader.getInstance().displayImage(image_url, img_detail_image);
        img_detail_image.setSingleTapListener(new ImageViewTouch.OnImageViewTouchSingleTapListener() {
            @Override
            public void onSingleTapConfirmed() {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        File file = new File(image_url);
        file.delete();

        super.finish();
        // Called after super.finish so that the enter and exit animations replace the default
        // close transition.
        overridePendingTransition(R.anim.enter, R.anim.exit);
    }
}

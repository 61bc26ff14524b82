// Stand-in for afinal's FinalBitmap: hands image loading on to Universal-Image-Loader.
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FinalBitmap {

    private int loadingImage;
    private int loadfailImage;

    private FinalBitmap() {
    }

    public static FinalBitmap create(Context context) {
        return new FinalBitmap();
    }

    public FinalBitmap configLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public FinalBitmap configLoadfailImage(int resId) {
        loadfailImage = resId;
        return this;
    }

    /** Loads the image at uri (a URL or a local file path) into view. */
    public void display(ImageView view, String uri) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingImage).showImageOnFail(loadfailImage).showImageForEmptyUri(loadfailImage)
                .cacheInMemory(true).cacheOnDisk(true).build();
        if (uri != null && uri.startsWith("/")) {
            uri = "file://" + uri;
        }
        ImageLoader.getInstance().displayImage(uri, view, options);
    }
}

package treasuremap.treasuremap.message.utils;

import android.net.Uri;

/**
 * Paths of chat images.
 */
public class ImageUtils {

    /**
     * Where the thumbnail of a received image is kept: a thumbnail the chat service holds as a
     * local file ("file://...") is that file's path; a remote one is not on the device yet, so its
     * url is returned for the image loader to download and cache.
     */
    public static String getThumbnailImagePath(String thumbnailUrl) {
        if (thumbnailUrl != null && thumbnailUrl.startsWith("file://")) {
            return Uri.parse(thumbnailUrl).getPath();
        }
        return thumbnailUrl;
    }
}

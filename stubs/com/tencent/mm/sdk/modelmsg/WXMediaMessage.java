// Stand-in for the WeChat Open SDK: a shared message (title, description, thumbnail, media object).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    public interface IMediaObject {
        void toBundle(Bundle bundle);
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /** Keeps the bitmap as JPEG bytes; null clears the thumbnail. */
    public void setThumbImage(Bitmap bitmap) {
        if (bitmap == null) {
            thumbData = null;
            return;
        }
        // No size cap here; the WeChat SDK's checkArgs rejects thumbnail data over 32 KB.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    void toBundle(Bundle bundle) {
        bundle.putString(ConstantsAPI.EXTRA_MSG_TITLE, title);
        bundle.putString(ConstantsAPI.EXTRA_MSG_DESCRIPTION, description);
        bundle.putByteArray(ConstantsAPI.EXTRA_MSG_THUMB_DATA, thumbData);
        if (mediaObject != null) {
            mediaObject.toBundle(bundle);
        }
    }
}

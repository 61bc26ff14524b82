// Stand-in for the Easemob chat SDK: body of an image message; the "uploaded" image is the sender's file.
package com.easemob.chat;

import android.net.Uri;

import java.io.File;

public class ImageMessageBody extends MessageBody {

    private final String localUrl;
    private String remoteUrl;

    public ImageMessageBody(File file) {
        localUrl = file.getAbsolutePath();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    /** Set once the message is sent: the chat service keeps the image at the sender's file. */
    public String getRemoteUrl() {
        return remoteUrl;
    }

    public String getThumbnailUrl() {
        return remoteUrl;
    }

    void upload() {
        if (remoteUrl == null) {
            remoteUrl = Uri.fromFile(new File(localUrl)).toString();
        }
    }
}

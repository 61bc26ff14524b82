/*
 * Shadows that make Robolectric's camera and media recorder produce real media. PhotoCamera
 * answers takePicture by passing the JPEG callback a compressed copy of the shared test frame.
 * FileRecorder, on stop, writes a video to the recorder's output path and registers that same
 * frame for the path. A test has to list these shadows in its Robolectric configuration before
 * they replace the stock ones.
 */
package treasuremap.treasuremap.media;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import treasuremap.treasuremap.rewards.RewardTestCase;

/**
 * What a real camera and recorder give and Robolectric's do not: a JPEG from takePicture, and a
 * recorded file (whose first frame the host's frame reader then finds) when recording stops.
 */
public final class Capture {
    /**
     * The class only groups the two shadows, so it is never instantiated.
     */
    private Capture() {
    }

    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        @RealObject
        Camera camera;

        /**
         * The shutter and raw callbacks are ignored. Only jpeg is called, synchronously, before
         * takePicture returns, so a null jpeg callback throws a NullPointerException.
         */
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Quality 90 is passed to Bitmap.compress, whose quality scale runs from 0 to 100.
            RewardTestCase.frame().compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    @Implements(MediaRecorder.class)
    public static class FileRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void stop() {
            // The base shadow's stop runs first, so its state change happens before the file is
            // written.
            super.stop();
            try {
                // stop() cannot declare a checked exception, so a failed write is rethrown
                // unchecked and fails the test at the point where recording stops.
                RewardTestCase.writeVideo(getOutputPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // The frame is registered at time 1 for the same path, so a metadata retriever pointed
            // at the recorded file returns the test frame.
            ShadowMediaMetadataRetriever.addFrame(getOutputPath(), 1, RewardTestCase.frame());
        }
    }
}

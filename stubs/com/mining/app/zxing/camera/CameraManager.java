// Stand-in for the scanner library's camera driver: the camera is a device, so each frame is read from the picture file named by the system property "camera.picture".
package com.mining.app.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * One camera for the process. The picture is read again for every frame, so changing the
 * property changes what the camera sees.
 */
public final class CameraManager {

    public static final String PICTURE_PROPERTY = "camera.picture";

    private static CameraManager cameraManager;

    private volatile boolean opened;

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager();
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /** Fails as a missing camera does when no picture is set. */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (System.getProperty(PICTURE_PROPERTY) == null) {
            throw new IOException("camera not available");
        }
        opened = true;
    }

    public void closeDriver() {
        opened = false;
    }

    /** The current frame, or null while the camera is closed or the picture cannot be read. */
    public Bitmap takeFrame() {
        String path = System.getProperty(PICTURE_PROPERTY);
        if (!opened || path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}

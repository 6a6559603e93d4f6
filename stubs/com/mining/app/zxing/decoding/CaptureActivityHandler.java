// Stand-in for the scanner library's capture handler: decodes camera frames with zxing on a background thread and hands the result to the screen.
package com.mining.app.zxing.decoding;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.view.ViewfinderView;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Starts decoding when built. Frames are taken one at a time until one decodes; the result goes
 * to the callback on the main thread and decoding stops.
 */
public final class CaptureActivityHandler extends Handler {

    public interface HandleViewCallback {
        void handleDecode(Result result, Bitmap barcode);

        void drawViewfinder();
    }

    private static final int REQUEST_FRAME = 1;
    private static final int DECODE_SUCCEEDED = 2;
    private static final int DECODE_FAILED = 3;
    /** Wait before the next frame while nothing decodes. */
    private static final long RETRY_DELAY = 500L;

    private final HandleViewCallback callback;
    private final MultiFormatReader reader = new MultiFormatReader();
    private final HandlerThread decodeThread;
    private final Handler decodeHandler;
    private boolean running;

    /**
     * A previous handler, if given, is stopped first. Without formats every format zxing knows is
     * tried.
     */
    public CaptureActivityHandler(Activity activity, CaptureActivityHandler previous, ViewfinderView viewfinderView,
                                  Vector<BarcodeFormat> decodeFormats, String characterSet, HandleViewCallback callback) {
        super(activity.getMainLooper());
        if (previous != null) {
            previous.quitSynchronously();
        }
        this.callback = callback;
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        reader.setHints(hints);
        decodeThread = new HandlerThread("decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                decode();
            }
        };
        running = true;
        callback.drawViewfinder();
        decodeHandler.sendEmptyMessage(0);
    }

    @Override
    public void handleMessage(Message message) {
        // A result posted while quitting is dropped.
        if (!running) {
            return;
        }
        switch (message.what) {
            case REQUEST_FRAME:
                decodeHandler.sendEmptyMessage(0);
                break;
            case DECODE_SUCCEEDED:
                running = false;
                Object[] decoded = (Object[]) message.obj;
                callback.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
                break;
            case DECODE_FAILED:
                sendEmptyMessageDelayed(REQUEST_FRAME, RETRY_DELAY);
                break;
        }
    }

    /** Runs on the decode thread. */
    private void decode() {
        Bitmap frame = CameraManager.get().takeFrame();
        Result result = null;
        if (frame != null) {
            int width = frame.getWidth();
            int height = frame.getHeight();
            int[] pixels = new int[width * height];
            frame.getPixels(pixels, 0, width, 0, 0, width, height);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
            try {
                result = reader.decodeWithState(bitmap);
            } catch (ReaderException e) {
                // nothing readable in this frame
            } finally {
                reader.reset();
            }
        }
        if (result != null) {
            obtainMessage(DECODE_SUCCEEDED, new Object[]{result, frame}).sendToTarget();
        } else {
            sendEmptyMessage(DECODE_FAILED);
        }
    }

    /** Stops decoding and waits for the decode thread to end. */
    public void quitSynchronously() {
        running = false;
        decodeThread.quit();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        removeMessages(REQUEST_FRAME);
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}

// Stand-in for magicshow's camera engine (a camera device is not rebuilt): focus, flash and shot
// calls of MagicCameraView2.
package com.zero.magicshow.core.camera;

import com.zero.magicshow.core.widget.MagicCameraView2;

public class CameraEngine {

    public interface FocusCallback {
        void onFocused();
    }

    private final MagicCameraView2 cameraView;

    public CameraEngine(MagicCameraView2 cameraView) {
        this.cameraView = cameraView;
    }

    /** Focuses on a point of a view of the given size; the plain stand-in is in focus at once. */
    public void focus(int viewWidth, int viewHeight, float x, float y, FocusCallback callback) {
        if (callback != null) {
            callback.onFocused();
        }
    }

    /** Turns the flash on or off; only the back camera has one. Returns whether it is on. */
    public boolean setFlash(boolean on) {
        return on && cameraView.isBackCamera();
    }

    /** Takes a photo and hands it to the view's take-photo listener. */
    public void takePhoto() {
        cameraView.deliverPhoto();
    }
}

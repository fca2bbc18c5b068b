// Stand-in for PhotoView's attacher (com.github.chrisbanes.photoview, not served by Maven
// Central): a double tap toggles 1x and 2x zoom of its view; update() resets the zoom.
package com.github.chrisbanes.photoview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PhotoViewAttacher {
    private final ImageView view;
    private final GestureDetector detector;

    public PhotoViewAttacher(ImageView view) {
        this.view = view;
        this.detector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setScale(view.getScaleX() > 1f ? 1f : 2f);
                return true;
            }
        });
    }

    boolean onTouch(MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    private void setScale(float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /** Resets the zoom to fit. */
    public void update() {
        setScale(1f);
    }
}

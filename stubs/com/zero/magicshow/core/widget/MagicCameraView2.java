// Stand-in for magicshow's camera preview (a camera device is not rebuilt): a plain preview surface
// that keeps its ratio, camera side and filter; a shot hands the listener a bitmap of the preview's
// size in the preview colour with the filter applied.
package com.zero.magicshow.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.view.SurfaceView;

import com.zero.magicshow.core.camera.CameraEngine;
import com.zero.magicshow.filter.base.type.FilterType;

public class MagicCameraView2 extends SurfaceView {

    public interface OnInitFilterListener {
        void onInitFilter();
    }

    public interface OnTakePhotoListener {
        void onTakePhoto(Bitmap bitmap);
    }

    /** What the back and the front camera "see". */
    private static final int BACK_COLOR = Color.rgb(96, 140, 200);
    private static final int FRONT_COLOR = Color.rgb(220, 170, 140);

    private final CameraEngine cameraEngine = new CameraEngine(this);
    private float ratio = 16f / 9f;
    private boolean backCamera = true;
    private FilterType filter = FilterType.NONE;
    private OnInitFilterListener initFilterListener;
    private OnTakePhotoListener takePhotoListener;

    public MagicCameraView2(Context context) {
        super(context);
        setBackgroundColor(BACK_COLOR);
    }

    /** Height over width of the preview. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setIsBackCamera(boolean back) {
        backCamera = back;
        setBackgroundColor(back ? BACK_COLOR : FRONT_COLOR);
    }

    public boolean isBackCamera() {
        return backCamera;
    }

    /** Switches between the back and the front camera; returns whether the back one was in use. */
    public boolean switchCamera() {
        boolean wasBack = backCamera;
        setIsBackCamera(!wasBack);
        return wasBack;
    }

    public void setFilter(FilterType filter) {
        this.filter = filter == null ? FilterType.NONE : filter;
    }

    public void setInitFilterListener(OnInitFilterListener listener) {
        initFilterListener = listener;
    }

    public void setTakePhotoListener(OnTakePhotoListener listener) {
        takePhotoListener = listener;
    }

    public CameraEngine getCameraEngine() {
        return cameraEngine;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The preview has started: the filter set-up runs once.
        if (initFilterListener != null) {
            initFilterListener.onInitFilter();
        }
    }

    /** Called by the engine's shot. */
    public void deliverPhoto() {
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getWidth() > 0 ? Math.round(getWidth() * ratio) : getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(backCamera ? BACK_COLOR : FRONT_COLOR);
        paint.setColorFilter(new ColorMatrixColorFilter(filter.getColorMatrix()));
        new Canvas(bitmap).drawRect(0, 0, width, height, paint);
        if (takePhotoListener != null) {
            takePhotoListener.onTakePhoto(bitmap);
        }
    }
}

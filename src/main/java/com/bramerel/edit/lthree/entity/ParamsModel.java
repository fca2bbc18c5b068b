/*
 * Bundles the editor settings that one screen passes to the next. Each field starts at a default
 * and is changed through its setter. writeToParcel and the Parcel constructor copy all ten fields
 * in one fixed order when the object is parcelled.
 */
package com.bramerel.edit.lthree.entity;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings shared by the multi-step editors and their setting screens: mask colour, background
 * picture, padding, frame, mask shape and canvas ratio. -1 means no frame or no mask.
 */
public class ParamsModel implements Parcelable {
    /**
     * A new object starts with a white mask colour, padding at 100 percent, no frame, no mask and
     * a 1:1 ratio.
     */
    private int maskColor = Color.WHITE;
    private String bg;
    private int paddingPercentage = 100;
    /**
     * paddingV and paddingH start at 0 and are kept separately from paddingPercentage; nothing
     * here derives one from another.
     */
    private int paddingV;
    private int paddingH;
    /**
     * framePosition and maskPosition also start at -1, alongside frame and mask, until a choice is
     * set.
     */
    private int frame = -1;
    private int framePosition = -1;
    private int mask = -1;
    private int maskPosition = -1;
    /**
     * The ratio is kept as text in the form of its default and is not parsed here.
     */
    private String ratio = "1:1";

    public ParamsModel() {
    }

    /**
     * Values are read in the order writeToParcel writes them, so a new field has to be added at
     * the same place on both sides.
     */
    protected ParamsModel(Parcel in) {
        maskColor = in.readInt();
        bg = in.readString();
        paddingPercentage = in.readInt();
        paddingV = in.readInt();
        paddingH = in.readInt();
        frame = in.readInt();
        framePosition = in.readInt();
        mask = in.readInt();
        maskPosition = in.readInt();
        ratio = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(maskColor);
        // bg may be null; writeString and readString carry a null through unchanged.
        dest.writeString(bg);
        dest.writeInt(paddingPercentage);
        dest.writeInt(paddingV);
        dest.writeInt(paddingH);
        dest.writeInt(frame);
        dest.writeInt(framePosition);
        dest.writeInt(mask);
        dest.writeInt(maskPosition);
        dest.writeString(ratio);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The framework looks up CREATOR to rebuild objects and arrays from a parcel.
     */
    public static final Creator<ParamsModel> CREATOR = new Creator<ParamsModel>() {
        @Override
        public ParamsModel createFromParcel(Parcel in) {
            return new ParamsModel(in);
        }

        @Override
        public ParamsModel[] newArray(int size) {
            return new ParamsModel[size];
        }
    };

    public int getMaskColor() {
        return maskColor;
    }

    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
    }

    public String getBg() {
        return bg;
    }

    public void setBg(String bg) {
        this.bg = bg;
    }

    public int getPaddingPercentage() {
        return paddingPercentage;
    }

    public void setPaddingPercentage(int paddingPercentage) {
        this.paddingPercentage = paddingPercentage;
    }

    public int getPaddingV() {
        return paddingV;
    }

    public void setPaddingV(int paddingV) {
        this.paddingV = paddingV;
    }

    public int getPaddingH() {
        return paddingH;
    }

    public void setPaddingH(int paddingH) {
        this.paddingH = paddingH;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getFramePosition() {
        return framePosition;
    }

    public void setFramePosition(int framePosition) {
        this.framePosition = framePosition;
    }

    public int getMask() {
        return mask;
    }

    public void setMask(int mask) {
        this.mask = mask;
    }

    public int getMaskPosition() {
        return maskPosition;
    }

    public void setMaskPosition(int maskPosition) {
        this.maskPosition = maskPosition;
    }

    public String getRatio() {
        return ratio;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }
}

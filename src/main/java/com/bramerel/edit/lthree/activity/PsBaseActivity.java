/*
 * Base for picture-editing screens. It reads the picture path passed under the "Picture" extra,
 * loads it as a bitmap through Glide with a loading indicator around the request, and builds the
 * result intent that carries a saved path back. Subclasses call checkPictureArgument first and
 * stop when it returns true. registerSaveLauncher gives a calling screen a launcher that closes
 * that screen once an editor reports RESULT_OK.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bramerel.edit.lthree.ad.AdActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public abstract class PsBaseActivity extends AdActivity {

    /**
     * Set by checkPictureArgument to the extra, or to an empty string when the extra is absent, so
     * after that call it is never null.
     */
    protected String picturePath;

    protected ActivityResultLauncher<Intent> saveLauncher;

    protected final String getPicturePath() {
        return this.picturePath;
    }

    protected final ActivityResultLauncher<Intent> getSaveLauncher() {
        return this.saveLauncher;
    }

    // Reads the picture path from the intent; finishes and returns true when it is missing.
    protected final boolean checkPictureArgument() {
        String picture = getIntent().getStringExtra("Picture");
        if (picture == null) {
            picture = "";
        }
        setPicturePath(picture);
        if (getPicturePath().length() == 0) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Uses the launch key "Picture", so a caller reads the saved path the same way an editor reads
     * its input.
     */
    protected final Intent buildResultIntent(String picture) {
        Intent intent = new Intent();
        intent.putExtra("Picture", picture);
        return intent;
    }

    /**
     * AndroidX requires registerForActivityResult to be called before the activity is started, so
     * this must be called early, such as from onCreate.
     */
    protected final void registerSaveLauncher() {
        ActivityResultLauncher<Intent> launcher =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            // Only RESULT_OK finishes this screen. Any other code leaves it open.
                            if (result.getResultCode() == RESULT_OK) {
                                finish();
                            }
                        });
        setSaveLauncher(launcher);
    }

    /**
     * Both outcomes hide the loading indicator before the callback runs. onLoadCleared is left
     * empty.
     */
    protected final void loadBitmap(Function1<? super Bitmap, Unit> success, Function0<Unit> fail) {
        showLoading();
        RequestBuilder<Bitmap> builder = Glide.with(mContext).asBitmap();
        builder.load(getPicturePath());
        builder.into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                hideLoading();
                success.invoke(bitmap);
            }

            @Override
            public void onLoadFailed(Drawable drawable) {
                super.onLoadFailed(drawable);
                hideLoading();
                fail.invoke();
            }

            @Override
            public void onLoadCleared(Drawable drawable) {}
        });
    }

    protected final void setPicturePath(String path) {
        this.picturePath = path;
    }

    protected final void setSaveLauncher(ActivityResultLauncher<Intent> launcher) {
        this.saveLauncher = launcher;
    }
}

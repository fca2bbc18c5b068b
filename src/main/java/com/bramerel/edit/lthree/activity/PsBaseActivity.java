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

/**
 * Shared base for editor screens. It holds the picture path, loads it with Glide and returns
 * results under the "Picture" key.
 */
public abstract class PsBaseActivity extends AdActivity {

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
        // A missing extra is treated as empty, so both a missing and an empty path finish the
        // activity.
        String stringExtra = getIntent().getStringExtra("Picture");
        if (stringExtra == null) {
            stringExtra = "";
        }
        setPicturePath(stringExtra);
        if (getPicturePath().length() == 0) {
            finish();
            return true;
        }
        return false;
    }

    protected final Intent buildResultIntent(String str) {
        Intent intent = new Intent();
        intent.putExtra("Picture", str);
        return intent;
    }

    protected final void registerSaveLauncher() {
        ActivityResultLauncher<Intent> registerForActivityResult =
                registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                        result -> {
                            // Only RESULT_OK (-1) finishes this screen. Any other code leaves it
                            // open.
                            if (result.getResultCode() == -1) {
                                finish();
                            }
                        });
        setSaveLauncher(registerForActivityResult);
    }

    protected final void loadBitmap(Function1<? super Bitmap, Unit> success, Function0<Unit> fail) {
        // The loading indicator shown here is hidden before either callback runs.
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

    protected final void setPicturePath(String str) {
        this.picturePath = str;
    }

    protected final void setSaveLauncher(ActivityResultLauncher<Intent> launcher) {
        this.saveLauncher = launcher;
    }
}

/*
 * Shows a full-screen slider puzzle that must be solved before the launcher screen opens. Dragging
 * the SeekBar moves the puzzle piece in SlideImageView in proportion to the progress. The touch
 * listener times each drag from press to release. On release it asks the image whether the piece
 * is in place. A match plays a flash sweep, shows the time taken, resets the AdActivity timers,
 * marks the user verified, starts LauncherActivity and closes this screen. A miss shows a failure
 * message and resets the slider.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;

import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.ad.AdActivity;
import com.bramerel.edit.lthree.base.BaseActivity;
import com.bramerel.edit.lthree.util.BeianHelper;
import com.bramerel.edit.lthree.util.IconResProvider;
import com.bramerel.edit.lthree.view.SlideImageView;

public class VerifyActivity extends BaseActivity
{
    @BindView(R.id.slideimga)
    SlideImageView slideImageView;
    @BindView(R.id.resultText)
    TextView resultText;
    @BindView(R.id.seekBar1)
    SeekBar seekBar;
    @BindView(R.id.flash_view)
    View flashView;
    @BindView(R.id.beian_numb)
    TextView beian_numb;
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;

    /**
     * Set on each ACTION_DOWN; until the first press it is 0.
     */
    private long startTime = 0;
    private float elapsedSeconds;

    private void playFlashAnimation() {
        // Moves the flash view from one of its own widths to the right to one width to the left,
        // with no vertical movement, over 800 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        translateAnimation.setDuration(800);
        flashView.setVisibility(View.VISIBLE);
        flashView.setAnimation(translateAnimation);
        translateAnimation.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Hides the flash again once the sweep ends, so it is only visible while it moves.
                flashView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }
        });
    }

    private void initAd() {
        App.getInstance().initSdk();
    }

    /**
     * Redraws the puzzle, puts the slider back at 0 and hides any flash.
     */
    private void resetSlider() {
        slideImageView.setReDraw();
        seekBar.setProgress(0);
        flashView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0, 0 turns off the closing transition animation.
        overridePendingTransition(0, 0);
    }

    private void showResult(final String text) {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                resultText.setText(text);
            }
        });
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_verify;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The window feature request must come before any content is added, so both window calls
        // come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews()
    {
        initAd();
        beian_numb.setText(BeianHelper.getBeianText());
        slideImageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), IconResProvider.getImageRes().intValue()));

        // With max 10000, progress maps to a 0 to 1 fraction in steps of 0.0001; for example,
        // progress 2500 moves the piece to 0.25.
        seekBar.setMax(10000);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                slideImageView.setMove(progress * 0.0001);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }
        });
        seekBar.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    startTime = System.currentTimeMillis();
                }
                if (event.getAction() == MotionEvent.ACTION_UP)
                {

                    // Milliseconds are turned into seconds as a float; for example, a 2350 ms drag
                    // gives 2.35.
                    elapsedSeconds = (float) (System.currentTimeMillis() - startTime) / 1000;
                    // The check happens only on release, passing 0.1 to the image's isTrue check.
                    if (slideImageView.isTrue(0.1))
                    {
                        playFlashAnimation();
                        showResult("验证成功,耗时:" + String.valueOf(elapsedSeconds) + "秒");
                        // Zeroes the shared ad show and click timestamps and sets the verified
                        // flag, all static on AdActivity, before the launcher opens.
                        AdActivity.lastAdShowTime = 0;
                        AdActivity.lastAdClickTime = 0;
                        AdActivity.verified = true;
                        startActivity(new Intent(mContext, LauncherActivity.class));
                        finish();
                    }
                    else
                    {
                        showResult("验证失败");
                        // Posted so it runs after the SeekBar has handled the release itself.
                        // Setting progress to 0 fires onProgressChanged, which moves the image
                        // back to 0.
                        seekBar.post(VerifyActivity.this::resetSlider);
                    }
                }
                // Returning false leaves the event unconsumed, so the SeekBar still handles the
                // drag and moves its thumb.
                return false;
            }
        });
    }
}

package com.bramerel.edit.lthree.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bramerel.edit.lthree.base.BaseActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the fragments: layout, bound views, set-up, and the ad layer (no ad SDK: a banner
 * leaves its containers empty, an ad shown before an action finishes at once).
 */
public abstract class AdFragment extends Fragment {

    protected Context mContext;
    protected Activity mActivity;

    private Unbinder unbinder;

    protected abstract int getLayoutId();

    protected abstract void initData();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        mActivity = requireActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initData();
    }

    @Override
    public void onDestroyView() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    /** No ad SDK here: the banner containers stay empty. */
    protected void showBannerAd(ViewGroup... containers) {
    }

    /** Shows the ad before an action; with no ad, the pending request runs at once. */
    protected void showAd() {
        dispatchPendingRequest();
    }

    /** Runs once the ad is over. */
    protected void dispatchPendingRequest() {
    }

    /** Shows the activity's tip dialog with the message. */
    protected void showTip(View anchor, String message) {
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).showTip(anchor, message);
        }
    }
}

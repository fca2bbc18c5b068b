/*
 * Lets the user choose what a saved shortcut record opens, then writes that choice back to the
 * database. The record is loaded by the "id" extra in initViews and then read through getModel by
 * every handler. The WeChat, Alipay and health-code buttons first check that the target app is
 * installed, then fill in a fixed type, name and built-in icon, save, and close. Both app-shortcut
 * buttons instead open IconActivity for a result. The result callback copies the picked app's
 * package, main activity, title and saved icon image into the record, then updates it and closes.
 */
package com.bramerel.edit.lthree.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.App;
import com.bramerel.edit.lthree.ad.AdActivity;
import com.bramerel.edit.lthree.entity.IconkjModel;
import com.bramerel.edit.lthree.entity.Tab1Model;
import com.bramerel.edit.lthree.util.AppUtils;
import com.bramerel.edit.lthree.util.BitmapUtils;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;
import org.litepal.LitePal;

public final class TypeActivity extends AdActivity {

    /**
     * Single shared instance through which callers open this screen with companion.start(context,
     * id).
     */
    public static final Companion companion = new Companion();

    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Record being edited; getModel throws while this is still null, so it must be set before any
     * handler runs.
     */
    public Tab1Model model;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_type;
    }

    @Override
    protected void initViews() {
        ((QMUITopBarLayout) findViewById(com.bramerel.edit.lthree.R.id.topBar)).setTitle("选择快捷");
        ((QMUITopBarLayout) findViewById(com.bramerel.edit.lthree.R.id.topBar)).addLeftBackImageButton().setOnClickListener(view -> TypeActivity.onBackClick(this, view));

        // The "id" extra defaults to 0 when absent; the record is loaded before any click listener
        // is attached, so each handler can rely on getModel.
        setModel(LitePal.find(Tab1Model.class, getIntent().getLongExtra("id", 0L)));

        // appShortcut here and customShortcut below both set type 6 and open the icon picker; the
        // other four buttons write a preset shortcut directly.
        findViewById(com.bramerel.edit.lthree.R.id.appShortcut).setOnClickListener(view -> TypeActivity.onChooseIconClick(this, view));
        findViewById(com.bramerel.edit.lthree.R.id.wechatScan).setOnClickListener(view -> TypeActivity.onWeChatClick(this, view));
        findViewById(com.bramerel.edit.lthree.R.id.alipayPayCode).setOnClickListener(view -> TypeActivity.onAlipayClick(this, view));
        findViewById(com.bramerel.edit.lthree.R.id.alipayScan).setOnClickListener(view -> TypeActivity.onAlipayScanClick(this, view));
        findViewById(com.bramerel.edit.lthree.R.id.healthCode).setOnClickListener(view -> TypeActivity.onHealthCodeClick(this, view));
        findViewById(com.bramerel.edit.lthree.R.id.customShortcut).setOnClickListener(view -> onSelectIconClick(this, view));

        // The launcher is registered during creation, as the activity result API requires; the
        // type-6 handlers throw if it is still null.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), resultCallback);
    }

    /**
     * Only RESULT_OK with a non-null "icon" parcelable changes the record. A cancel or a
     * missing extra leaves the record untouched and this screen open.
     */
    private final ActivityResultCallback<ActivityResult> resultCallback = result -> {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            Intent data = result.getData();
            IconkjModel iconkjModel = (IconkjModel) data.getParcelableExtra("icon");
            if (iconkjModel != null) {
                getModel().setPackage(iconkjModel.getPackage());
                getModel().setMainAct(iconkjModel.getMainAct());
                // The picked icon bitmap is written into the app image directory, and the path
                // that saveBitmap returns is stored in the record's icon field.
                getModel().setIcon(BitmapUtils.saveBitmap(this, iconkjModel.getIcon(), App.getInstance().getImgPath()));
                getModel().setName(iconkjModel.getTitle());
                // update(id) writes the changed fields to the existing row for this record's id
                // rather than inserting a new one.
                getModel().update(getModel().getId());
                this.mContext.finish();
            }
        }
    };

    private static void onBackClick(TypeActivity activity, View view) {
        activity.finish();
    }

    private static void onChooseIconClick(TypeActivity activity, View view) {
        // Type 6 is set only in memory here; it stays on the record through the picker round trip,
        // and the result callback writes the record.
        activity.getModel().setType(6);
        ActivityResultLauncher<Intent> launcher = activity.resultLauncher;
        if (launcher == null) {
            Intrinsics.throwUninitializedPropertyAccessException("resultLauncher");
            throw null;
        }
        launcher.launch(new Intent(activity, IconActivity.class));
    }

    private static void onWeChatClick(TypeActivity activity, View view) {
        // WeChat preset: type 2, built-in resource in icons, and icon cleared to "" so no saved
        // image path remains from an earlier choice.
        if (AppUtils.isWeChatInstalled(activity.mContext)) {
            activity.getModel().setType(2);
            activity.getModel().setIcons(R.mipmap.wx_sys);
            activity.getModel().setName("微信扫一扫");
            activity.getModel().setIcon("");
            activity.getModel().save();
            activity.finish();
        } else {
            // The tip is always anchored to the appShortcut view, whichever button was tapped.
            activity.showTip(activity.findViewById(com.bramerel.edit.lthree.R.id.appShortcut), "您还未安装微信");
        }
    }

    private static void onAlipayClick(TypeActivity activity, View view) {
        // Alipay pay-code preset uses type 3; the scan and health-code presets below use types 4
        // and 5, and all three require Alipay to be installed.
        if (AppUtils.isAlipayInstalled(activity.mContext)) {
            activity.getModel().setType(3);
            activity.getModel().setIcons(R.mipmap.zfb_fkm);
            activity.getModel().setName("支付宝付款码");
            activity.getModel().setIcon("");
            activity.getModel().save();
            activity.finish();
        } else {
            activity.showTip(activity.findViewById(com.bramerel.edit.lthree.R.id.appShortcut), "您还未安装支付宝");
        }
    }

    private static void onAlipayScanClick(TypeActivity activity, View view) {
        if (AppUtils.isAlipayInstalled(activity.mContext)) {
            activity.getModel().setType(4);
            activity.getModel().setIcons(R.mipmap.zfb_sys);
            activity.getModel().setName("支付宝扫一扫");
            activity.getModel().setIcon("");
            activity.getModel().save();
            activity.finish();
        } else {
            activity.showTip(activity.findViewById(com.bramerel.edit.lthree.R.id.appShortcut), "您还未安装支付宝");
        }
    }

    private static void onHealthCodeClick(TypeActivity activity, View view) {
        if (AppUtils.isAlipayInstalled(activity.mContext)) {
            activity.getModel().setType(5);
            activity.getModel().setIcons(R.mipmap.jkm);
            activity.getModel().setIcon("");
            activity.getModel().setName("健康码");
            activity.getModel().save();
            activity.finish();
        } else {
            activity.showTip(activity.findViewById(com.bramerel.edit.lthree.R.id.appShortcut), "您还未安装支付宝");
        }
    }

    private static void onSelectIconClick(TypeActivity activity, View view) {
        activity.getModel().setType(6);
        ActivityResultLauncher<Intent> launcher = activity.resultLauncher;
        if (launcher == null) {
            Intrinsics.throwUninitializedPropertyAccessException("resultLauncher");
            throw null;
        }
        launcher.launch(new Intent(activity, IconActivity.class));
    }

    /**
     * Returns the loaded record, or throws an uninitialized-property exception if none was set,
     * instead of returning null.
     */
    public final Tab1Model getModel() {
        Tab1Model tab1Model = this.model;
        if (tab1Model != null) {
            return tab1Model;
        }
        Intrinsics.throwUninitializedPropertyAccessException("model");
        throw null;
    }

    public final void setModel(Tab1Model tab1Model) {
        this.model = tab1Model;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * A null context is ignored without error; the id is passed under "id", the key initViews
         * reads.
         */
        public final void start(Context context, long id) {
            if (context != null) {
                AnkoInternals.internalStartActivity(context, TypeActivity.class, new Pair[]{TuplesKt.to("id", id)});
            }
        }
    }
}

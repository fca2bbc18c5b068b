/*
 * Drives the home screen: a clock and date, a countdown to a saved target date, a photo shown in
 * iv_npc, and buttons that open editing screens. A click first asks for storage permission, then
 * stores a request code in pendingRequest and calls showAd(). dispatchPendingRequest later reads
 * that code on the main thread and either opens a screen directly, runs the target-date flow, or
 * launches the image picker with the code as its request code. onPickerResult routes the picked
 * path by that same code. The target date lives in the first TargetModel row; refreshDateDisplay
 * reads it, and startCountdown keeps one CountDownTimer updating the day, hour, minute and second
 * views.
 */
package com.bramerel.edit.lthree.fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.icu.util.Calendar;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.doris.media.picker.model.MediaPickerParameter;
import com.doris.media.picker.result.MediaPickerResult;
import com.doris.media.picker.result.contract.MediaPickerContract;
import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.util.BitmapUtils;
import com.bramerel.edit.lthree.util.TimeUtils;
import com.bramerel.edit.lthree.util.PermissionHelper;
import com.bramerel.edit.lthree.util.PrefsStore;
import com.bramerel.edit.lthree.util.AppUtils;
import com.bramerel.edit.lthree.activity.FrameActivity;
import com.bramerel.edit.lthree.activity.JigsawModelActivity;
import com.bramerel.edit.lthree.activity.MattingActivity;
import com.bramerel.edit.lthree.activity.PsAdjustActivity;
import com.bramerel.edit.lthree.activity.PsCropActivity;
import com.bramerel.edit.lthree.activity.PsFilterActivity;
import com.bramerel.edit.lthree.activity.PsGraffitiActivity;
import com.bramerel.edit.lthree.activity.PsMosaicActivity;
import com.bramerel.edit.lthree.activity.PsStickerActivity;
import com.bramerel.edit.lthree.activity.PsTxtActivity;
import com.bramerel.edit.lthree.ad.AdFragment;
import com.bramerel.edit.lthree.entity.TargetModel;
import com.bramerel.edit.lthree.view.TestWidget;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.litepal.LitePal;

/**
 * 首页
 */
public class HomeFrament extends AdFragment {
    @BindView(R.id.tvNpc)
    TextView tvNpc;
    @BindView(R.id.tv)
    TextView tv;
    @BindView(R.id.iv_npc)
    ImageView iv_npc;
    /**
     * tvDay, tvHour, tvMinute and tvSecond show the countdown; hour, minute and tvDate show the
     * time and date as of the last refreshDateDisplay call.
     */
    @BindView(R.id.tvHour)
    TextView tvHour;
    @BindView(R.id.tvMinute)
    TextView tvMinute;
    @BindView(R.id.tvSecond)
    TextView tvSecond;
    @BindView(R.id.fl)
    FrameLayout fl;
    @BindView(R.id.hour)
    TextView hour;
    @BindView(R.id.minute)
    TextView minute;
    @BindView(R.id.tvDay)
    TextView tvDay;
    @BindView(R.id.tvDate)
    TextView tvDate;

    /**
     * Target date as text in the 年/月/日 form that dateFormat parses.
     */
    private String todayDate;
    private String targetDate;
    /**
     * Created in initData; the iv_npc click path and picker code 15 both use it, so initData must
     * have run first.
     */
    private PrefsStore prefs;
    /**
     * Current time and target-day midnight in epoch milliseconds, compared to decide between a
     * countdown and a tip.
     */
    private long startMillis;
    private long endMillis;

    private ActivityResultLauncher<MediaPickerParameter> pickerLauncher;

    /**
     * Stays true until refreshDateDisplay finds no TargetModel row; in request 10 it chooses
     * between updating the existing row and saving a new one.
     */
    private boolean hasTarget=true;

    private CountDownTimer countDownTimer;

    //待处理的请求类型
    private int pendingRequest = -1;
    //日期格式化器
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_ui;
    }

    /**
     * Order: the date text and countdown come from the database first, then the photo path saved
     * under key "img" in the "zujian" store is shown if present, then the banner ad is placed into
     * fl.
     */
    @Override
    protected void initData() {
        //刷新日期显示 目标日期显示
        refreshDateDisplay();

        prefs = new PrefsStore(getContext(), "zujian");
        String img = prefs.getString("img", "");
        if (!TextUtils.isEmpty(img)) {
            //将图片加载到ImageView中
            Glide.with(getContext()).load(img).into(iv_npc);
        }

        showBannerAd(fl);
    }

    @Override
    protected void dispatchPendingRequest() {
        // post runs the block later on the main thread through tvDay's message queue, so the
        // dialogs and the picker are opened from the UI thread.
        tvDay.post(new Runnable() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void run() {
                // -1 means no request. Codes 8 and 10 are handled here; every other code becomes
                // the image picker's request code, so onPickerResult can route the chosen path.
                if (pendingRequest != -1) {
                    //本地资源选择
                    switch (pendingRequest) {
                        case 8: {
                            Intent intent = new Intent(getContext(), JigsawModelActivity.class);
                            startActivity(intent);
                        }
                        break;
                        // If a target exists, a confirmation is shown before the date is
                        // replaced; the countdown runs on until a new one starts. Otherwise the
                        // date picker opens at once and a new row is saved.
                        case 10: {
                            if (hasTarget) {

                            // Only the "是" action, flagged as negative, goes on to pick a date;
                            // "否" just closes the dialog.
                            QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mContext);
                            builder.setTitle("提示信息：");
                            builder.setMessage("重置时间会清除之前的记录，是否清除？");

                            builder.addAction("否", new QMUIDialogAction.ActionListener() {
                                @Override
                                public void onClick(QMUIDialog dialog, int index) {
                                    dialog.dismiss();
                                }
                            });

                            builder.addAction(0, "是", QMUIDialogAction.ACTION_PROP_NEGATIVE,
                                    new QMUIDialogAction.ActionListener() {
                                        @Override
                                        public void onClick(QMUIDialog dialog, int index) {
                                            //关闭对话框
                                            dialog.dismiss();

                                            Calendar calendar = Calendar.getInstance();
                                            DatePickerDialog datePickerDialog = new DatePickerDialog(requireActivity(),
                                                    new DatePickerDialog.OnDateSetListener() {
                                                        @Override
                                                        public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                                            // The row is read when a date is set, and the update
                                                            // below writes endTime into that row by its id.
                                                            TargetModel targetModel =
                                                                    LitePal.findFirst(TargetModel.class);
                                                            todayDate = TimeUtils.getToday();
                                                            // DatePicker months are 0-based, so month 2 becomes
                                                            // "3月". Month and day are not zero-padded, but
                                                            // SimpleDateFormat still parses them, since for
                                                            // parsing the letter count is ignored when the
                                                            // fields are separated by 年, 月 and 日.
                                                            targetDate = year + "年" + (month + 1) + "月" + day + "日";

                                                            try {
                                                                //将日期字符串转换为时间戳（毫秒）
                                                                endMillis = dateFormat.parse(targetDate).getTime();
                                                            } catch (ParseException e) {
                                                                e.printStackTrace();
                                                            }
                                                            // startMillis is taken now. Because endMillis is
                                                            // midnight, choosing today's date always fails this
                                                            // check.
                                                            startMillis = System.currentTimeMillis();
                                                            if (startMillis < endMillis) {
                                                                //一个ContentValues对象，用于存储要更新的数据
                                                                ContentValues values = new ContentValues();
                                                                values.put("endTime", targetDate);//设置更新的列及其值
                                                                //将ContentValues中的数据更新到数据库中对应的数据表
                                                                LitePal.update(TargetModel.class, values,
                                                                        targetModel.getId());

                                                            } else {
                                                                showTip(tvDate, "目标日期不能小于当天日期");
                                                            }
                                                            // Re-reads the row; if the stored date is still
                                                            // ahead, parseTargetDate cancels the old timer and
                                                            // starts a new countdown.
                                                            refreshDateDisplay();
                                                        }
                                                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                                    calendar.get(Calendar.DAY_OF_MONTH));

                                            datePickerDialog.show();
                                        }
                                    });

                            builder.show();
                        } else {

                                Calendar calendar = Calendar.getInstance();
                                // 获取当前年份 获取日期的月份 (0-11) 获取日期的天
                                DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                                        new DatePickerDialog.OnDateSetListener() {
                                            @Override
                                            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                                                todayDate = TimeUtils.getToday();
                                                targetDate = year + "年" + (month + 1) + "月" + day + "日";
                                                startMillis = System.currentTimeMillis();
                                                try {
                                                    endMillis = dateFormat.parse(targetDate).getTime();
                                                } catch (ParseException e) {
                                                    e.printStackTrace();
                                                }
                                                if (startMillis < endMillis) {
                                                    // Reached only when hasTarget was false;
                                                    // refreshDateDisplay then finds this row through
                                                    // findFirst.
                                                    TargetModel targetModel = new TargetModel();
                                                    targetModel.setEndTime(targetDate);
                                                    targetModel.save();
                                                } else {
                                                    showTip(tvDate,
                                                            "目标日期不能小于当天日期");
                                                }
                                                // Runs whether or not the date was accepted, so the
                                                // clock fields and hasTarget are refreshed in both
                                                // cases.
                                                refreshDateDisplay();
                                            }
                                            //监听器 //年份 //月份 //日期
                                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                        calendar.get(Calendar.DAY_OF_MONTH));
                                datePickerDialog.show();

                            }
                        }
                        break;
                        default:
                            // Opens the picker for an image; the code comes back in the result and
                            // selects the editor.
                            pickerLauncher.launch(new MediaPickerParameter().image().requestCode(pendingRequest));
                    }
                }
                // Reset after every dispatch so a repeated call does nothing until a new click
                // sets a code.
                pendingRequest = -1;
            }
        });
    }

    @Override
    public void onDestroyView() {
        // The countdown writes into the bound views; initData starts it again with a new view.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Registered in onAttach because registerForActivityResult must be called before the
        // fragment is created; the launcher is used later in dispatchPendingRequest.
        pickerLauncher = registerForActivityResult(new MediaPickerContract(), this::onPickerResult);
    }

    private void onPickerResult(MediaPickerResult result) {
        // Only a real pick is handled, and the request code set in onClick decides which screen
        // receives the first path.
        if (result.isPicker()) {//处理从选择器返回的结果
            switch (result.getRequestCode()) {
                case 0: {//滤镜编辑处理
                    PsFilterActivity.Companion.start(mActivity, result.getFirstPath());
                    break;
                }
                case 1://贴纸
                    PsStickerActivity.Companion.launch(mActivity, result.getFirstPath());
                    break;
                case 2: {
                    PsTxtActivity.Companion.launch(mActivity, result.getFirstPath());
                    break;
                }
                case 3:
                    PsMosaicActivity.launcher.start(mActivity, result.getFirstPath());
                    break;
                case 4: {// 处理裁剪
                    PsCropActivity.launcher.start(mActivity, result.getFirstPath());
                    break;
                }
                case 5:
                    PsGraffitiActivity.Companion.start(mActivity, result.getFirstPath());
                    break;
                case 6:
                    PsAdjustActivity.launcher.start(mActivity, result.getFirstPath());
                    break;
                case 7:
                    FrameActivity.Companion.start(mActivity, result.getFirstPath());
                    break;
                case 9: {//抠图
                    //使用 BitmapUtils.decodeBitmap() 方法获取处理后的 Bitmap 对象，并存储在 AppUtils.cachedBitmap 中。
                    AppUtils.cachedBitmap = BitmapUtils.decodeBitmap(result.getFirstPath(), QMUIDisplayHelper.getScreenWidth(mActivity) / 2, QMUIDisplayHelper.getScreenHeight(mActivity) / 2);
                    // The intent carries no path; MattingActivity is started only after the static
                    // field has been set.
                    startActivity(new Intent(mContext, MattingActivity.class));
                    break;
                }
                // Reached after the widget was confirmed in onResetConfirmed. The path goes out
                // both as a broadcast with action "CLICK" and extra "path" and through direct
                // calls on a TestWidget instance. It is then saved under "img", so initData shows
                // it the next time the view is built.
                case 15:
                    //创建 TestWidget 对象
                    TestWidget testWidget = new TestWidget();
                    //调用 onEnabled() 方法，传入当前活动
                    testWidget.onEnabled(mContext);

                    Intent intent = new Intent("CLICK");
                    intent.putExtra("path", result.getFirstPath());
                    mActivity.sendBroadcast(intent);
                    //处理接收到的广播消息
                    testWidget.onReceive(mContext, intent);

                    prefs.putString("img",result.getFirstPath());
                    //将图片加载到ImageView中
                    Glide.with(getContext()).load(result.getFirstPath()).into(iv_npc);
                    break;
            }
        }
    }

    /**
     * Fills the clock fields once from the current time, then reads the first TargetModel row.
     * Without a row, hasTarget turns false and no countdown starts; with one, its endTime is
     * parsed and a countdown may start.
     */
    private void refreshDateDisplay() {
        SimpleDateFormat hourFormat = new SimpleDateFormat("HH"); // 小时

        SimpleDateFormat minuteFormat = new SimpleDateFormat("mm"); // 分钟

        SimpleDateFormat dayFormat =
                new SimpleDateFormat("EE MM月dd日"); // 日历所在日期

        hour.setText(hourFormat.format(System.currentTimeMillis()));
        minute.setText(minuteFormat.format(System.currentTimeMillis()));
        tvDate.setText(dayFormat.format(System.currentTimeMillis()));

        TargetModel targetModel = LitePal.findFirst(TargetModel.class);

        if (targetModel == null) {
            hasTarget = false;
        } else {
            hasTarget = true;
            TimeUtils.getToday();
            targetDate = targetModel.getEndTime();
            parseTargetDate();
        }
    }

    /**
     * 比较开始日期和结束日期的时间戳
     */
    private void parseTargetDate() {
        try {

        startMillis = System.currentTimeMillis();
        Log.d("TAG", "开始时间: " + startMillis);

        // endMillis is local midnight at the start of the target day.
        endMillis = dateFormat.parse(targetDate).getTime();//将日期字符串解析为时间戳
        Log.d("TAG", "结束时间: " + endMillis);

        // Equal times start nothing and show nothing; a past date shows the tip; only a future
        // date reaches startCountdown.
        if (startMillis > endMillis) {
            // 提示目标日期不能小于当前日期
            showTip(tvDate,"目标日期不能小于当天日期");
        }

        if (endMillis > startMillis) {
            startCountdown(endMillis - startMillis);
        }
        } catch (ParseException e) {
            // 处理解析错误
            e.printStackTrace();
        }
    }


    /**
     * 开始倒计时
     *
     * @param millis 毫秒
     */
    private void startCountdown(long millis) {
        //停止倒计时
        if (countDownTimer != null) {
            // Cancelling first keeps this fragment down to one timer writing into the views.
            countDownTimer.cancel();
        }

        // 创建CountDownTimer对象，并传入总时长和间隔时长
        countDownTimer = new CountDownTimer(millis, 1000) {
            // Ticks every 1000 ms; millisUntilFinished is split into whole days, hours, minutes
            // and seconds.
            @Override
            public void onTick(long millisUntilFinished) {

                // 将毫秒转换为秒
                long seconds = millisUntilFinished / 1000;
                // 计算天数
                long days = seconds / 3600 / 24;
                // 计算小时数
                long hours = seconds / 3600 % 24;
                // 计算分钟数
                long minutes = seconds / 60 % 60;
                // 计算剩余的秒数
                seconds = seconds % 60;

                // With 90,061,000 ms left: seconds is 90061, days 90061/3600/24 = 1, hours 25 % 24
                // = 1, minutes 1501 % 60 = 1, and seconds 90061 % 60 = 1, shown as 01 01 01 01.
                // %02d only pads, so 120 days shows as 120.
                tvDay.setText(String.format(Locale.CHINA, "%02d", days));
                tvHour.setText(String.format(Locale.CHINA, "%02d", hours));
                tvMinute.setText(String.format(Locale.CHINA, "%02d", minutes));
                tvSecond.setText(String.format(Locale.CHINA, "%02d", seconds));
            }

            // Nothing resets the views here, so they keep the last tick's values.
            @Override
            public void onFinish() {
                // 倒计时结束时的回调函数
            }
        }.start();

    }

    /**
     * Every click first goes through the storage permission request, and only onGranted sets a
     * request code.
     */
    @OnClick
    public void onClick(View view) {
        PermissionHelper.requestPermissions(requireActivity(),"存储权限，用于选择文件",
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        switch (view.getId()) {
                            case R.id.filter:
                                pendingRequest = 0;
                                break;
                            case R.id.sticker:
                                pendingRequest = 1;
                                break;
                            case R.id.clip:
                                pendingRequest = 4;
                                break;
                            case R.id.graffiti:
                                pendingRequest = 5;
                                break;
                            case R.id.adjust:
                                pendingRequest = 6;
                                break;
                            case R.id.frame:
                                pendingRequest = 7;
                                break;
                            case R.id.puzzle:
                                pendingRequest = 8;
                                break;
                            case R.id.matting:
                                pendingRequest = 9;
                                break;
                            case R.id.create:
                                pendingRequest = 10;
                                break;
                            case R.id.iv_npc://切换小组件
                                // isTure stays false until the user accepts the first dialog,
                                // which only records that confirmation; the second dialog's "是"
                                // leads to request 15 and the photo picker.
                                if (!prefs.getBoolean("isTure",false)) {
                                    showResetDialog("提示：小组件已生成，请将相册小组件拖到桌面");
                                } else {
                                    showResetDialog("请先确认是否已将相册小组件拖扯到桌面?");
                                }
                                break;
                            default:
                        }
                        // showAd runs for every granted click, including iv_npc, whose request
                        // code is set only later in onResetConfirmed.
                        showAd();
                    }
                },Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    /**
     * 根据条件显示不同信息的对话框
     *
     * @param title 对话框标题
     */
    private void showResetDialog(String title) {
        boolean widgetConfirmed = prefs.getBoolean("isTure", false);
        //对话框构建器
        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(mContext);
        builder.setTitle(title);
        //构建"是""否"按钮
        if (widgetConfirmed) {
            // Without a prior confirmation only "是" is offered, so the first dialog cannot be
            // declined.
            builder.addAction("否", (dialog, index) -> dialog.dismiss());
        }
        builder.addAction("是", (dialog, index) -> onResetConfirmed(widgetConfirmed, dialog, index));
        //显示对话框
        builder.create().show();
    }

    /**
     * widgetConfirmed is the "isTure" value captured when the dialog was opened, not the value read
     * at the moment of the click.
     */
    private void onResetConfirmed(boolean widgetConfirmed, QMUIDialog dialog, int index) {
        // The first acceptance only stores isTure; the picker opens only after a later acceptance,
        // through request 15 and showAd.
        if (!widgetConfirmed) {
            prefs.putBoolean("isTure",true);
        } else {
            pendingRequest = 15;
            showAd();
        }
        dialog.dismiss();
    }
}

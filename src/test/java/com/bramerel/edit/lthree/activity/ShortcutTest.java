/*
 * Exercises the screen that sets what one stored shortcut row does. Before each test a blank
 * Tab1Model row is saved through LitePal and its id is passed to TypeActivity in the "id" extra;
 * each choice then writes type, name and icon fields into that row and finishes, or shows a tip
 * when the app it needs is absent. Apps are faked through the shadow package manager: install adds
 * a package and addResolveInfoForIntent makes an intent resolve. The app choice makes a round trip
 * through IconActivity for a result, which the test replays back into TypeActivity.
 */
package com.bramerel.edit.lthree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import androidx.recyclerview.widget.RecyclerView;

import com.bramerel.edit.lthree.R;
import com.bramerel.edit.lthree.adapter.IconkjAdapter;
import com.bramerel.edit.lthree.entity.Tab1Model;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    /**
     * Id of the blank row saved in setUp; every check reads that row back from LitePal.
     */
    private long rowId;
    /**
     * Lets the tests add packages and intent resolutions that TypeActivity and IconActivity then
     * see.
     */
    private final ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

    @Before
    public void setUp() {
        // LitePal needs a context before any save or find.
        LitePal.initialize(RuntimeEnvironment.getApplication());
        Tab1Model row = new Tab1Model();
        row.save();
        // The id is read after save(), which is when the stored row gets it.
        rowId = row.getId();
    }

    private TypeActivity open() {
        return Robolectric.buildActivity(TypeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TypeActivity.class).putExtra("id", rowId)).setup().get();
    }

    /**
     * A ResolveInfo carrying just the package and activity class names, enough for a query to
     * report a match.
     */
    static ResolveInfo activity(String pkg, String name) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = name;
        return info;
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        packages.installPackage(info);
    }

    @Test
    public void withoutTheAppATipShowsAndTheRowStays() {
        TypeActivity type = open();
        // With nothing installed, each scan button must show its tip dialog, keep the screen open
        // and leave the row at type 0.
        type.findViewById(R.id.wechatScan).performClick();
        assertTrue(LauncherActivityTest.dialogText(ShadowDialog.getLatestDialog()).contains("您还未安装微信"));
        type.findViewById(R.id.alipayScan).performClick();
        assertTrue(LauncherActivityTest.dialogText(ShadowDialog.getLatestDialog()).contains("您还未安装支付宝"));
        assertFalse(type.isFinishing());
        assertEquals(0, LitePal.find(Tab1Model.class, rowId).getType());
    }

    @Test
    public void eachChoiceWritesItsTypeNameAndIcon() {
        install("com.tencent.mm");
        // One installed package and one URI-scheme resolution are registered so that none of the
        // four choices falls back to a tip.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")),
                activity("com.eg.android.AlipayGphone", "com.alipay.Main"));
        int[] buttons = {R.id.wechatScan, R.id.alipayPayCode, R.id.alipayScan, R.id.healthCode};
        int[] icons = {R.mipmap.wx_sys, R.mipmap.zfb_fkm, R.mipmap.zfb_sys, R.mipmap.jkm};
        String[] names = {"微信扫一扫", "支付宝付款码", "支付宝扫一扫", "健康码"};
        // A fresh screen each round works on the same row, so each choice overwrites the last;
        // button i must write type i + 2, from 2 for wechatScan to 5 for healthCode, with its icon
        // resource and an empty icon path.
        for (int i = 0; i < buttons.length; i++) {
            TypeActivity type = open();
            type.findViewById(buttons[i]).performClick();
            assertTrue(type.isFinishing());
            Tab1Model row = LitePal.find(Tab1Model.class, rowId);
            assertEquals(i + 2, row.getType());
            assertEquals(icons[i], row.getIcons());
            assertEquals(names[i], row.getName());
            assertEquals("", row.getIcon());
        }
    }

    @Test
    public void theAppChoiceWritesThePickedApp() throws Exception {
        install("com.example.notes");
        Intent launcherQuery = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        // The launcher query now returns the fake app, so IconActivity can list it.
        packages.addResolveInfoForIntent(launcherQuery, activity("com.example.notes", "com.example.notes.Main"));

        TypeActivity type = open();
        type.findViewById(R.id.appShortcut).performClick();
        // The app choice starts IconActivity for a result instead of finishing; its intent is
        // reused both to build that screen and to return the result.
        Intent iconIntent = shadowOf(type).getNextStartedActivityForResult().intent;
        IconActivity icons = Robolectric.buildActivity(IconActivity.class, iconIntent).setup().get();
        RecyclerView list = icons.findViewById(R.id.J0);
        // Waits up to 250 rounds of 20 ms, idling the main looper each time, for the list to get
        // its adapter.
        for (int i = 0; i < 250 && list.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Measuring and laying out gives the list view holders; without it
        // findViewHolderForAdapterPosition finds none.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        int position = -1;
        // Keeps the last matching position; if the package is not listed, position stays -1 and
        // the holder lookup below fails.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if ("com.example.notes".equals(((IconkjAdapter) list.getAdapter()).getItem(i).getPackage())) {
                position = i;
            }
        }
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(icons).getResultCode());
        // Replays IconActivity's result into TypeActivity as if returning to it, which is what
        // must update the row.
        shadowOf(type).receiveResult(iconIntent, Activity.RESULT_OK, shadowOf(icons).getResultIntent());

        Tab1Model row = LitePal.find(Tab1Model.class, rowId);
        assertEquals(6, row.getType());
        assertEquals("com.example.notes", row.getPackage());
        assertEquals("com.example.notes.Main", row.getMainAct());
        // The icon field must name a file that exists.
        assertTrue(!TextUtils.isEmpty(row.getIcon()) && new File(row.getIcon()).exists());
        assertTrue(type.isFinishing());
    }
}

/*
 * Wires HomeFrament to its layout. The constructor looks up each view by id inside source and
 * stores eleven of them in the fragment's fields. It also gives iv_npc and nine tool buttons one
 * shared listener that forwards every click to the fragment's onClick.
 */
package com.bramerel.edit.lthree.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jysap.etqni.gerdzgy.R;

/**
 * Binds HomeFrament's fields and routes the clicks of its buttons (and of iv_npc) to onClick.
 */
public class HomeFrament_ViewBinding implements Unbinder {

    @UiThread
    public HomeFrament_ViewBinding(final HomeFrament target, View source) {
        // Every lookup is required: a missing id, or a view of another type, stops binding with an
        // IllegalStateException whose message names the field.
        target.tvNpc = Utils.findRequiredViewAsType(source, R.id.tvNpc, "field 'tvNpc'", TextView.class);
        target.tv = Utils.findRequiredViewAsType(source, R.id.tv, "field 'tv'", TextView.class);
        // One debouncing listener serves all ten clickable views, so rapid repeat clicks across
        // them are ignored.
        DebouncingOnClickListener click = new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        };
        // iv_npc is both a field and a click source.
        View view = Utils.findRequiredView(source, R.id.iv_npc, "field 'iv_npc' and method 'onClick'");
        // The view is fetched once and then cast, so the same instance is both stored in the field
        // and given the listener.
        target.iv_npc = Utils.castView(view, R.id.iv_npc, "field 'iv_npc'", ImageView.class);
        view.setOnClickListener(click);
        target.tvHour = Utils.findRequiredViewAsType(source, R.id.tvHour, "field 'tvHour'", TextView.class);
        target.tvMinute = Utils.findRequiredViewAsType(source, R.id.tvMinute, "field 'tvMinute'", TextView.class);
        target.tvSecond = Utils.findRequiredViewAsType(source, R.id.tvSecond, "field 'tvSecond'", TextView.class);
        target.fl = Utils.findRequiredViewAsType(source, R.id.fl, "field 'fl'", FrameLayout.class);
        target.hour = Utils.findRequiredViewAsType(source, R.id.hour, "field 'hour'", TextView.class);
        target.minute = Utils.findRequiredViewAsType(source, R.id.minute, "field 'minute'", TextView.class);
        target.tvDay = Utils.findRequiredViewAsType(source, R.id.tvDay, "field 'tvDay'", TextView.class);
        target.tvDate = Utils.findRequiredViewAsType(source, R.id.tvDate, "field 'tvDate'", TextView.class);

        // The tool buttons are bound for clicks only.
        int[] clickIds = {R.id.filter, R.id.sticker, R.id.clip, R.id.graffiti, R.id.adjust, R.id.frame, R.id.puzzle, R.id.matting, R.id.create};
        // These views are looked up only to attach the listener; no field keeps them.
        for (int id : clickIds) {
            Utils.findRequiredView(source, id, "method 'onClick'").setOnClickListener(click);
        }
    }

    /**
     * Nothing is released here: the fields and click listeners stay set after unbind.
     */
    @Override
    public void unbind() {
    }
}

/*
 * Feeds the format strings to a list view, one item_format row each; each item id is simply its
 * position.
 */
package com.bramerel.edit.lthree.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bramerel.edit.lthree.R;

import java.util.List;

/** The output formats listed in the format popup. */
public class FormatAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> formats;

    /**
     * The list is held as passed, not copied, so later changes to it appear after
     * notifyDataSetChanged.
     */
    public FormatAdapter(Context context, List<String> formats) {
        this.context = context;
        this.formats = formats;
    }

    @Override
    public int getCount() {
        return formats.size();
    }

    @Override
    public String getItem(int position) {
        return formats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is reset, so rows are inflated only when no
        // old one is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_format, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_item_format)).setText(getItem(position));
        return convertView;
    }
}

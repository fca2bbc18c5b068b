// Stand-in for magicshow's MattingAdapter (not served by a registry): one text item per MattingMode,
// drawn in the selected or normal colour; a tap selects the item and tells the listener.
package com.zero.magicshow.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zero.magicshow.bean.MattingMode;

public class MattingAdapter extends RecyclerView.Adapter<MattingAdapter.Holder> {

    public interface OnSelectListener {
        void onSelect(MattingMode mode);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }

    private int selectedColor = Color.WHITE;
    private int normalColor = Color.GRAY;
    private int selectPosition = -1;
    private OnSelectListener onSelectListener;

    public void setSelectedColor(int color) {
        selectedColor = color;
        notifyDataSetChanged();
    }

    public void setNormalColor(int color) {
        normalColor = color;
        notifyDataSetChanged();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        onSelectListener = listener;
    }

    /** Marks the item; -1 selects none. The listener is not called. */
    public void setSelectPosition(int position) {
        selectPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, parent.getResources().getDisplayMetrics());
        view.setPadding(pad, pad / 2, pad, pad / 2);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView view = (TextView) holder.itemView;
        MattingMode mode = MattingMode.getModes().get(position);
        view.setText(mode.getName());
        view.setTextColor(position == selectPosition ? selectedColor : normalColor);
        view.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) {
                return;
            }
            setSelectPosition(pos);
            if (onSelectListener != null) {
                onSelectListener.onSelect(MattingMode.getModes().get(pos));
            }
        });
    }

    @Override
    public int getItemCount() {
        return MattingMode.getModes().size();
    }
}

/*
 * Builds the whole template list once, in the constructor, and previews each template in a square
 * puzzle view. At most one template is marked checked, and checkPosition starts at -1.
 */
package com.bramerel.edit.lthree.adapter;

import com.bramerel.edit.lthree.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.xiaopo.flying.puzzle.PuzzleLayout;
import com.xiaopo.flying.puzzle.SquarePuzzleView;
import com.xiaopo.flying.puzzle.layout.slant.NumberSlantLayout;
import com.xiaopo.flying.puzzle.layout.straight.NumberStraightLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The puzzle templates offered: for 1 to 6 pieces, each straight theme, then each slant theme
 * (slant layouts need at least 2 pieces). One template can be checked.
 */
public class JigsawModelAdapter extends BaseQuickAdapter<PuzzleLayout, BaseViewHolder> {

    private static final int MAX_PIECES = 6;

    private int checkPosition = -1;

    public JigsawModelAdapter() {
        super(R.layout.item_jigsaw_model, templates());
    }

    /**
     * Templates are grouped by piece count. For 2 pieces, all straight themes come first, then all
     * slant themes, and the 3-piece group follows. The list size is the sum of the straight theme
     * counts for 1 to 6 pieces plus the slant theme counts for 2 to 6 pieces.
     */
    private static List<PuzzleLayout> templates() {
        List<PuzzleLayout> list = new ArrayList<>();
        for (int pieces = 1; pieces <= MAX_PIECES; pieces++) {
            for (int theme = 0; theme < PuzzleLayout.themeCount(pieces); theme++) {
                list.add(new NumberStraightLayout(pieces, theme));
            }
            // Because pieces > 1 is part of the loop condition, the slant loop ends before its
            // first turn when pieces is 1.
            for (int theme = 0; pieces > 1 && theme < PuzzleLayout.themeCount(pieces); theme++) {
                list.add(new NumberSlantLayout(pieces, theme));
            }
        }
        return list;
    }

    /** The checked template, or null while none is checked. */
    public PuzzleLayout getCheckItem() {
        // A position of -1 yields null rather than reading the list.
        return checkPosition < 0 ? null : getItem(checkPosition);
    }

    public void updateCheck(int position) {
        // Tapping the checked template again does nothing.
        if (position == checkPosition) {
            return;
        }
        int old = checkPosition;
        checkPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        notifyItemChanged(position);
    }

    @Override
    protected void convert(BaseViewHolder holder, PuzzleLayout layout) {
        // The layout is set on every bind because a recycled preview still holds the previous
        // template.
        SquarePuzzleView preview = holder.getView(R.id.puzzle_item);
        preview.setPuzzleLayout(layout);
        holder.setVisible(R.id.v_jigsaw_check, holder.getAdapterPosition() == checkPosition);
    }
}

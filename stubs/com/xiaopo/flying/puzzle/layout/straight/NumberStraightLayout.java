// Stand-in for the puzzle library's NumberStraightLayout: a straight layout of a piece count and a theme.
package com.xiaopo.flying.puzzle.layout.straight;

import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayout;

import java.util.List;

public class NumberStraightLayout extends StraightPuzzleLayout {
    private final int pieces;
    private final int theme;

    public NumberStraightLayout(int pieces, int theme) {
        this.pieces = pieces;
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }

    @Override
    protected void layout(List<float[]> areas) {
        themed(areas, pieces, theme, 0);
    }
}

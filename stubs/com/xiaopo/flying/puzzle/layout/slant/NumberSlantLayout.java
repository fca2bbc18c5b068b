// Stand-in for the puzzle library's NumberSlantLayout: a slant layout of a piece count and a theme.
package com.xiaopo.flying.puzzle.layout.slant;

import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout;

import java.util.List;

public class NumberSlantLayout extends SlantPuzzleLayout {
    private final int pieces;
    private final int theme;

    public NumberSlantLayout(int pieces, int theme) {
        this.pieces = pieces;
        this.theme = theme;
    }

    public int getTheme() {
        return theme;
    }

    @Override
    protected void layout(List<float[]> areas) {
        themed(areas, pieces, theme, SLANT);
    }
}

// Stand-in for the puzzle library's NumberSlantLayout: a slant layout of a piece count and a theme.
package com.xiaopo.flying.puzzle.layout.slant;

import com.xiaopo.flying.puzzle.slant.SlantPuzzleLayout;

public class NumberSlantLayout extends SlantPuzzleLayout {
    public NumberSlantLayout(int pieces, int theme) {
        super(pieces, theme);
    }
}

// Stand-in for the puzzle library's NumberStraightLayout: a straight layout of a piece count and a theme.
package com.xiaopo.flying.puzzle.layout.straight;

import com.xiaopo.flying.puzzle.straight.StraightPuzzleLayout;

public class NumberStraightLayout extends StraightPuzzleLayout {
    public NumberStraightLayout(int pieces, int theme) {
        super(pieces, theme);
    }
}

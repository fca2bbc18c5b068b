// Stand-in for the puzzle library's StraightPuzzleLayout: layouts of straight dividers.
package com.xiaopo.flying.puzzle.straight;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public abstract class StraightPuzzleLayout extends PuzzleLayout {
    protected StraightPuzzleLayout(int pieces, int theme) {
        super(pieces, theme, 0);
    }
}

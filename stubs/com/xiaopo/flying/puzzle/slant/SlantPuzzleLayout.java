// Stand-in for the puzzle library's SlantPuzzleLayout: layouts whose inner dividers lean.
package com.xiaopo.flying.puzzle.slant;

import com.xiaopo.flying.puzzle.PuzzleLayout;

public abstract class SlantPuzzleLayout extends PuzzleLayout {
    protected SlantPuzzleLayout(int pieces, int theme) {
        super(pieces, theme, 0.06f);
    }
}

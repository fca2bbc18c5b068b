// Stand-in for the puzzle library's PuzzleUtils: builds a layout from its type, piece count and theme.
package com.xiaopo.flying.puzzle;

import com.xiaopo.flying.puzzle.layout.slant.NumberSlantLayout;
import com.xiaopo.flying.puzzle.layout.straight.NumberStraightLayout;

public class PuzzleUtils {

    /** Type 0 is a slant layout, any other type a straight one. */
    public static PuzzleLayout getPuzzleLayout(int type, int pieceSize, int themeId) {
        if (type == 0) {
            return new NumberSlantLayout(pieceSize, themeId);
        }
        return new NumberStraightLayout(pieceSize, themeId);
    }
}

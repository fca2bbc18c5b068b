// Stand-in for the puzzle library's PuzzleLayout (com.xiaopo.flying.puzzle, not served by a registry):
// a layout splits the unit square into areas, each a convex polygon in 0..1 coordinates.
package com.xiaopo.flying.puzzle;

import java.util.ArrayList;
import java.util.List;

public abstract class PuzzleLayout {
    private final int pieces;
    private final int theme;
    private final float slant;
    private List<float[]> areas;

    protected PuzzleLayout(int pieces, int theme, float slant) {
        this.pieces = pieces;
        this.theme = theme;
        this.slant = slant;
    }

    public int getTheme() {
        return theme;
    }

    /** The polygons {x0, y0, x1, y1, ...} in 0..1 coordinates. */
    public List<float[]> getAreas() {
        if (areas == null) {
            areas = new ArrayList<>();
            themed(areas, pieces, theme, slant);
        }
        return areas;
    }

    public int getAreaCount() {
        return getAreas().size();
    }

    /** Adds n strips of the box (l, t, r, b), side by side when vertical, stacked otherwise; inner dividers lean by slant. */
    private static void strips(List<float[]> out, float l, float t, float r, float b, int n, boolean vertical, float slant) {
        for (int i = 0; i < n; i++) {
            float s0 = i == 0 ? 0 : (i % 2 == 0 ? -slant : slant);
            float s1 = i + 1 == n ? 0 : ((i + 1) % 2 == 0 ? -slant : slant);
            if (vertical) {
                float x0 = l + (r - l) * i / n, x1 = l + (r - l) * (i + 1) / n;
                out.add(new float[]{x0 + s0, t, x1 + s1, t, x1 - s1, b, x0 - s0, b});
            } else {
                float y0 = t + (b - t) * i / n, y1 = t + (b - t) * (i + 1) / n;
                out.add(new float[]{l, y0 + s0, r, y0 - s0, r, y1 - s1, l, y1 + s1});
            }
        }
    }

    /** Themes: 0 columns, 1 rows, 2 one piece on top and columns below, 3 one piece left and rows right. */
    private static void themed(List<float[]> out, int pieces, int theme, float slant) {
        switch (theme) {
            case 1:
                strips(out, 0, 0, 1, 1, pieces, false, slant);
                break;
            case 2:
                strips(out, 0, 0, 1, 0.5f, 1, true, 0);
                strips(out, 0, 0.5f, 1, 1, pieces - 1, true, slant);
                break;
            case 3:
                strips(out, 0, 0, 0.5f, 1, 1, false, 0);
                strips(out, 0.5f, 0, 1, 1, pieces - 1, false, slant);
                break;
            default:
                strips(out, 0, 0, 1, 1, pieces, true, slant);
        }
    }

    /** How many themes a layout of this many pieces offers. */
    public static int themeCount(int pieces) {
        return pieces <= 1 ? 1 : pieces == 2 ? 2 : 4;
    }
}

// Stand-in for magicshow's MattingMode (com.zero.magicshow, not served by a registry): the modes the
// matting screen offers. Mode 0 erases from the kept area, 1 draws it, 2 previews the cut-out.
package com.zero.magicshow.bean;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MattingMode {
    private static final List<MattingMode> MODES = Collections.unmodifiableList(Arrays.asList(
            new MattingMode(0, "擦除"), new MattingMode(1, "画笔"), new MattingMode(2, "预览")));

    private final int mode;
    private final String name;

    public MattingMode(int mode, String name) {
        this.mode = mode;
        this.name = name;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public static List<MattingMode> getModes() {
        return MODES;
    }
}

/*
 * Returns R.string.beianhao when AdConfig.isEnabled() is true, otherwise R.string.beianhao1.
 */
package com.bramerel.edit.lthree.util;

import com.jysap.etqni.gerdzgy.R;
import com.bramerel.edit.lthree.ad.AdConfig;

public class BeianHelper {

    public static int getBeianText() {
        return AdConfig.isEnabled() ? R.string.beianhao : R.string.beianhao1;
    }
}

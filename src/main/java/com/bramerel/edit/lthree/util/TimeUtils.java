package com.bramerel.edit.lthree.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date helpers.
 */
public class TimeUtils {

    /** Today as yyyy年MM月dd日, the format of the target dates. */
    public static String getToday() {
        return new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
    }
}

package com.bramerel.edit.lthree.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * File names of the pictures the app writes.
 */
public class FileNameUtil {

    private static final AtomicInteger counter = new AtomicInteger();

    /** A fresh name without extension: the time to the millisecond and a running number. */
    public static String createFileName() {
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
        return "IMG_" + time + "_" + counter.incrementAndGet();
    }

    /** Deletes the file at path; returns whether it is gone. */
    public static boolean delete(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return !file.exists() || file.delete();
    }
}

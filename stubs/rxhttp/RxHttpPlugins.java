// Stand-in for the RxHttp library's global settings (rxhttp.RxHttpPlugins): the answer cache
// (folder, size limit, mode) and the query keys left out of the cache key.
package rxhttp;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import rxhttp.wrapper.cahce.CacheMode;
import okhttp3.HttpUrl;

public class RxHttpPlugins {

    private static File cacheDir;
    private static long maxSize;
    private static CacheMode cacheMode = CacheMode.ONLY_NETWORK;
    private static final Set<String> excludedKeys = new HashSet<>();

    /** Sets the cache folder, its size limit in bytes and the cache mode. */
    public static void setCache(File dir, long maxBytes, CacheMode mode) {
        cacheDir = dir;
        maxSize = maxBytes;
        cacheMode = mode;
    }

    /** Query keys that do not take part in the cache key (such as a time stamp). */
    public static void setExcludeCacheKeys(String... keys) {
        excludedKeys.addAll(Arrays.asList(keys));
    }

    public static synchronized void writeCache(HttpUrl url, String body) {
        if (cacheMode == CacheMode.ONLY_NETWORK || cacheDir == null) {
            return;
        }
        try {
            Files.createDirectories(cacheDir.toPath());
            Files.write(new File(cacheDir, cacheKey(url)).toPath(), body.getBytes(StandardCharsets.UTF_8));
            trim();
        } catch (IOException ignored) {
            // An answer that cannot be cached is still delivered.
        }
    }

    /** The cached answer for this address, or null. */
    public static synchronized String readCache(HttpUrl url) {
        if (cacheMode != CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE || cacheDir == null) {
            return null;
        }
        File file = new File(cacheDir, cacheKey(url));
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static String cacheKey(HttpUrl url) {
        HttpUrl.Builder builder = url.newBuilder();
        for (String key : excludedKeys) {
            builder.removeAllQueryParameters(key);
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(builder.build().toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the oldest answers while the folder is over its size limit. */
    private static void trim() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        for (int i = 0; i < files.length && total > maxSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}

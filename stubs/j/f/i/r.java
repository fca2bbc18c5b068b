// Stand-in for the HTTP helper's request entry (called as j.f.i.r): holds the OkHttp client and
// the log switch, and starts GET requests. A path without a scheme is taken relative to the
// default address, com.bramerel.edit.lthree.util.Url.getBaseUrl().
package j.f.i;

import android.util.Log;

import com.bramerel.edit.lthree.util.Url;

import okhttp3.OkHttpClient;

public class r {

    private static OkHttpClient client;
    private static boolean debug;
    private static boolean segmentPrint;

    /** Sets the client every request goes through. */
    public static void o(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** Logs requests and answers; segmentPrint splits long answers into several log lines. */
    public static void r(boolean debug, boolean segmentPrint) {
        r.debug = debug;
        r.segmentPrint = segmentPrint;
    }

    /** A GET request on url, or on the default address plus url when url has no scheme. */
    public static t p(String url) {
        return new t(url.contains("://") ? url : Url.getBaseUrl() + url);
    }

    static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    static void log(String message) {
        if (!debug) {
            return;
        }
        int step = segmentPrint ? 3000 : Math.max(message.length(), 1);
        for (int i = 0; i < message.length(); i += step) {
            Log.d("RxHttp", message.substring(i, Math.min(message.length(), i + step)));
        }
    }
}

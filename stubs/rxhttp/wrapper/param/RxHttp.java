// Stand-in for the RxHttp library's request entry (rxhttp.wrapper.param.RxHttp): holds the OkHttp
// client and the log switch, and starts GET requests. A path without a scheme is taken relative to the
// default address, com.bramerel.edit.lthree.util.Url.getBaseUrl().
package rxhttp.wrapper.param;

import android.util.Log;

import com.bramerel.edit.lthree.util.Url;

import okhttp3.OkHttpClient;

public class RxHttp {

    private static OkHttpClient client;
    private static boolean debug;
    private static boolean segmentPrint;

    /** Sets the client every request goes through. */
    public static void init(OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    /** Logs requests and answers; segmentPrint splits long answers into several log lines. */
    public static void setDebug(boolean debug, boolean segmentPrint) {
        RxHttp.debug = debug;
        RxHttp.segmentPrint = segmentPrint;
    }

    /** A GET request on url, or on the default address plus url when url has no scheme. */
    public static RxHttpNoBodyParam get(String url) {
        return new RxHttpNoBodyParam(url.contains("://") ? url : Url.getBaseUrl() + url);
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

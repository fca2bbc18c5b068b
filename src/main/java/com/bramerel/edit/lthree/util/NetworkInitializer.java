/*
 * Builds one OkHttpClient with a cookie jar stored in a file, 10-second timeouts and HttpsUtils
 * SSL parameters, hands it to RxHttp, then sets up RxHttp's disk cache.
 */
package com.bramerel.edit.lthree.util;

import android.app.Application;

import rxhttp.RxHttpPlugins;
import rxhttp.wrapper.cahce.CacheMode;
import rxhttp.wrapper.cookie.CookieStore;
import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.ssl.HttpsUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

public class NetworkInitializer {

    // 类加载时预先构建一次 OkHttpClient
    static {
        new OkHttpClient.Builder().build();
    }

    public static void initNetwork(Application application) {

        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();

        File cookieFile = new File(application.getExternalCacheDir(), "RxHttpCookie");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .cookieJar(new CookieStore(cookieFile))
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager)
            .hostnameVerifier((hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session))
            .build();
        RxHttp.init(okHttpClient);
        RxHttp.setDebug(true, true);
        // The cache is capped at 100000 bytes. In this mode a request goes to the network and
        // falls back to a cached response only when that request fails.
        RxHttpPlugins.setCache(new File(application.getExternalCacheDir(), "RxHttpCache"),
            100000L, CacheMode.REQUEST_NETWORK_FAILED_READ_CACHE);
        // Requests that differ only in their time parameter share one cache entry.
        RxHttpPlugins.setExcludeCacheKeys("time");
    }
}

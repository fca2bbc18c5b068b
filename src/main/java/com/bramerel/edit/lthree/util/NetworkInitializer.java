package com.bramerel.edit.lthree.util;

import android.app.Application;

import j.e_2;
import j.f.b.b;
import j.f.l.a;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.OkHttpClient;

public class NetworkInitializer {

    // 类加载时预先构建一次 OkHttpClient
    static {
        new OkHttpClient.Builder().build();
    }

    /**
     * Builds a fresh client on every call; connect, read and write timeouts are each 10 seconds.
     */
    public static void initNetwork(Application application) {

        a.c sslParams = a.c();

        // If getExternalCacheDir() returns null, new File(null, name) resolves the name as a
        // relative path.
        File cookieFile = new File(application.getExternalCacheDir(), "RxHttpCookie");
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .cookieJar(new j.f.e.a(cookieFile))
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .writeTimeout(10L, TimeUnit.SECONDS)
            .sslSocketFactory(sslParams.a, sslParams.b)
            .hostnameVerifier((hostname, session) -> HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session))
            .build();
        j.f.i.r.o(okHttpClient);
        j.f.i.r.r(true, true);
        e_2.h(new File(application.getExternalCacheDir(), "RxHttpCache"),
            100000L, b.REQUEST_NETWORK_FAILED_READ_CACHE);
        e_2.j("time");
    }
}

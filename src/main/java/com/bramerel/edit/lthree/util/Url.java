package com.bramerel.edit.lthree.util;

/**
 * The policy service's address, for its requests and the pages it names. The system property
 * policy.base.url points it elsewhere (runs and tests use a service on this machine).
 */
public final class Url {
    public static final String DEFAULT_BASE_URL = "http://203.0.113.10:8089/";

    private Url() {
    }

    public static String getBaseUrl() {
        return System.getProperty("policy.base.url", DEFAULT_BASE_URL);
    }
}

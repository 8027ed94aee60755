/*
 * Reads the API base URL from a system property on each call, falls back to a built-in default,
 * and always returns the URL with a trailing slash so that relative paths can be appended.
 */
package cn.sydano.bsbase.core;

/**
 * Where the backend is. The setting is the system property "fz.api.baseUrl"; without it the app
 * talks to the backend stand-in on this machine.
 */
public class ApiHost {
    public static final String BASE_URL_SETTING = "fz.api.baseUrl";
    public static final String DEFAULT_BASE_URL = "http://127.0.0.1:8866/";

    public static String getBaseUrl() {
        String baseUrl = System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL);
        return baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }
}

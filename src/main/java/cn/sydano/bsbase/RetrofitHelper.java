/*
 * Builds the shared Retrofit instance that service interfaces are created from. getInstance reads
 * the base URL from ApiHost and calls buildRetrofit, which pairs it with a fresh OkHttpClient from
 * buildClient. That client keeps cookies by hand: responses flatten theirs into CookieStore, and
 * an interceptor writes the stored string back as a Cookie header. All state lives in static
 * fields, so create always uses whichever Retrofit was built last.
 */
package cn.sydano.bsbase;

import android.util.Log;

import cn.sydano.bsbase.core.ApiHost;
import cn.sydano.bsbase.http.CookieStore;
import cn.sydano.bsbase.http.api.RequestHeader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitHelper {

    private static String TAG = "RetrofitHelper";
    /**
     * Stays null until getInstance runs, so create must not be called before that.
     */
    private static Retrofit retrofit;
    private static String baseUrl;

    private static long connectTimeout = 60;
    private static long readTimeout = 30;
    private static long writeTimeout = 30;
    private static RetrofitHelper instance;

    // Re-reads the base URL and rebuilds Retrofit on every call.
    public static RetrofitHelper getInstance() {
        synchronized (RetrofitHelper.class) {
            if (instance == null) {
                instance = new RetrofitHelper();

            }
        }

        // baseUrl is static, so this write through the instance is shared by every caller.
        instance.baseUrl = ApiHost.getBaseUrl();
        instance.buildRetrofit();
        return instance;
    }

    /**
     * Reads the static baseUrl, so getInstance sets it before calling this.
     */
    private static void buildRetrofit() {
        Log.e(TAG, "mBaseUrl:" + instance.baseUrl);
        // Retrofit tries converter factories in order. Scalars handles String and primitive bodies
        // as plain text, and every other type falls through to Gson. The RxJava factory lets
        // service methods return Observables.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(buildClient())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

    }

    /**
     * A new client is built on every rebuild: 60 s to connect and 30 s each for reads and writes.
     */
    private static OkHttpClient buildClient() {
        return new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // All cookies from one response are joined into a single string and handed
                        // to CookieStore.
                        CookieStore.setCookie(toCookieString(cookies));

                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        // OkHttp adds no cookies itself. The interceptor below sends them as a
                        // plain header instead.
                        return new ArrayList<>();
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // addHeader appends rather than replaces, so a header the call already set
                        // gets a second value.
                        Request request = chain.request()
                                .newBuilder()
                                .addHeader("Channel", RequestHeader.getInstance().getPhoneType())
                                .addHeader("X-APP-TYPE", "android")
                                .addHeader("OS", RequestHeader.getInstance().getPhoneSystem())
                                .addHeader("App_V_Name", RequestHeader.getInstance().getApiVersion())
                                .addHeader("App_V_Code", String.valueOf(RequestHeader.getInstance().getApiCode()))
                                .addHeader("Content-Type", "application/json;charset=UTF-8")
                                .addHeader("Cookie", CookieStore.getCookie())
                                .build();
                        return chain.proceed(request);
                    }
                }).build();
    }

    /**
     * Keeps only each cookie's name and value, dropping path and expiry. For example, [a=1, b=2]
     * becomes "a=1; b=2", and an empty list gives "".
     */
    public static String toCookieString(List<Cookie> allCookies) {
        String session = "";
        for (int i = 0; i < allCookies.size(); i++) {
            Cookie cookie = allCookies.get(i);
            session += cookie.name() + "=" + cookie.value();
            if (i < allCookies.size() - 1) {
                session += "; ";
            }
        }
        return session;
    }

    /**
     * Uses the Retrofit from the latest getInstance call.
     */
    public <T> T create(Class<T> clazz) {
        return retrofit.create(clazz);
    }
}

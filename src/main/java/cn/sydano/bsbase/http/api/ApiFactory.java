/*
 * Builds Retrofit services over OkHttp and runs their RxJava Observables with progress and error
 * handling, through a single shared instance. getInstance refreshes the static base URL from
 * ApiHost. createApi then builds a service with a fresh client from genericClient and caches it by
 * class name, so a cached service keeps the URL and client it was first built with. Each client
 * stores response cookies through CookieStore and sends them back in a Cookie header added by its
 * interceptor. setObservable subscribes on the io scheduler, delivers on the main thread, and
 * forwards results to an RxCallback through a ProgressSubscriber.
 */
package cn.sydano.bsbase.http.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sydano.bsbase.core.ApiHost;
import cn.sydano.bsbase.core.BaseApplication;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.CookieStore;
import cn.sydano.bsbase.http.ProgressSubscriber;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.utils.NetworkUtils;
import cn.sydano.bsbase.utils.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 基于Retrofit、OkHttp和RxJava的网络请求工厂
 */
public class ApiFactory {
    private static ApiFactory instance;
    /**
     * Static, so each getInstance call overwrites it for all later service builds.
     */
    private static String mBaseUrl;
    /**
     * Holds only the client built by the most recent genericClient call.
     */
    private static OkHttpClient okHttpClient;
    private static Converter.Factory gsonConverterFactory = GsonConverterFactory.create();
    private static Converter.Factory scalarsConverterFactory = ScalarsConverterFactory.create();
    private static CallAdapter.Factory rxJavaCallAdapterFactory = RxJavaCallAdapterFactory.create();
    /**
     * Cache of built services, keyed by class name or by class name plus a type suffix.
     */
    public Map<String, Object> apis = new HashMap<>();
    private String uuid;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that first
     * builds ApiFactory; HttpInterceptor uses it to move toasts off the network thread. what 0
     * carries a 4xx code in arg1, and what 1 carries a 5xx code.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ToastUtils.showMessage("网络访问错误,code:" + msg.arg1);
                    break;
                case 1:
                    ToastUtils.showMessage("服务器超时,code:" + msg.arg1);
                    break;
            }
        }
    };

    //单例
    public static ApiFactory getInstance() {
        if (instance == null) {
            instance = new ApiFactory();
        }
        // Runs on every call, not only the first, so a base URL change in ApiHost applies to
        // services created afterwards but not to cached ones.
        mBaseUrl = ApiHost.getBaseUrl();
        Log.e("ApiFactory", "mBaseUrl:" + mBaseUrl);
        return instance;
    }

    public <T> T createApi(Class<T> clazz) {
        String clazzName = clazz.getName();
        Object obj = apis.get(clazzName);
        // Services built here use gson only; the first build for a class is kept, and later calls
        // return that instance.
        if (obj == null) {
            obj = new Retrofit.Builder().client(genericClient()).baseUrl(mBaseUrl).addConverterFactory(gsonConverterFactory).addCallAdapterFactory(rxJavaCallAdapterFactory).build().create(clazz);
            apis.put(clazzName, obj);
        }
        return (T) obj;
    }

    public <T> T createApi(Class<T> clazz, int type) {
        // Each type keeps its own service, as the converters differ by type.
        String clazzName = clazz.getName() + "_string" + type;
        Object obj = apis.get(clazzName);

        if (obj == null) {
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder().client(genericClient()).baseUrl(mBaseUrl);

            // Retrofit asks converters in the order they were added, so for STRING_TYPE the
            // scalars converter claims String and primitive bodies before gson sees them; every
            // other type gets gson alone.
            if (type == Defaults.STRING_TYPE) {
                retrofitBuilder.addConverterFactory(scalarsConverterFactory);
            }

            retrofitBuilder.addConverterFactory(gsonConverterFactory).addCallAdapterFactory(rxJavaCallAdapterFactory);
            obj = retrofitBuilder.build().create(clazz);
            apis.put(clazzName, obj);
        }
        return (T) obj;
    }

    public <T> T createApi(Class<T> clazz, Context mContext) {

        // Builds a new service and a new client on every call, without touching the cache.
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder().client(genericClient()).baseUrl(mBaseUrl);
        retrofitBuilder.addConverterFactory(gsonConverterFactory)
                .addCallAdapterFactory(rxJavaCallAdapterFactory);
        return (T) retrofitBuilder.build().create(clazz);
    }

    //获取SSLSocketFactory
    protected SSLSocketFactory getSSLSocketFactory(Context mContext, int[] certificates) {
        // The context is needed to open the raw certificate resources.
        if (mContext == null) {
            throw new NullPointerException("context == null");
        }
        CertificateFactory certificateFactory;
        try {
            certificateFactory = CertificateFactory.getInstance("X.509");
            // 创建一个默认类型的KeyStore，存储我们信任的证书
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            // Each raw resource id becomes one X.509 certificate, stored under its index as alias,
            // so two ids give the aliases "0" and "1".
            for (int i = 0; i < certificates.length; i++) {
                //从raw资源读取信任的证书
                InputStream certificate = mContext.getResources().openRawResource(certificates[i]);
                keyStore.setCertificateEntry(String.valueOf(i), certificateFactory.generateCertificate(certificate));
                if (certificate != null) {
                    certificate.close();
                }
            }
            // 创建一个TrustManager，仅把KeyStore中的证书当做信任的根证书
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Initialising from this keystore means only chains ending at the loaded certificates
            // pass, not the platform's default roots.
            trustManagerFactory.init(keyStore);
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception ex) {
        }
        // Reached when any step throws, so callers must handle a null factory.
        return null;
    }

    //验证HostName
    protected static HostnameVerifier getHostnameVerifier(final String[] verifyHostName) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Passes only when the host equals one of the given names, ignoring case; an empty
                // array rejects every host.
                boolean flag = false;
                for (String verifyHostname : verifyHostName) {
                    if (verifyHostname.equalsIgnoreCase(hostname)) {
                        flag = true;
                    }
                }
                return flag;
            }
        };
    }

    public OkHttpClient genericClient() {
        try {
            // Each call builds a new client with 10-second connect, read and write timeouts, and
            // replaces the static okHttpClient.
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                            // Flattens this response's cookies into one string and hands it to
                            // CookieStore.
                            String cookie = getCookies(list);
                            CookieStore.setCookie(cookie);
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                            // Returns no cookies, so OkHttp adds none itself; the interceptor
                            // below sends the stored string as its own Cookie header instead.
                            return new ArrayList<>();
                        }
                    })
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // addHeader appends rather than replaces, so a request that already
                            // declares one of these headers sends both values.
                            Request.Builder builder = request.newBuilder();
                            builder.addHeader("Channel", RequestHeader.getInstance().getPhoneType());
                            builder.addHeader("OS", RequestHeader.getInstance().getPhoneSystem());
                            builder.addHeader("App_V_Name", RequestHeader.getInstance().getApiVersion());
                            builder.addHeader("App_V_Code", String.valueOf(RequestHeader.getInstance().getApiCode()));
                            builder.addHeader("Content-Type", "application/x-www-form-urlencoded");
                            builder.addHeader("Cookie", CookieStore.getCookie());

                            return chain.proceed(builder.build());
                        }
                    })
                    .build();
            return okHttpClient;
        } catch (Exception e) {
            // Any builder failure surfaces as an unchecked exception.
            throw new RuntimeException(e);
        }
    }

    public static String getCookies(List<Cookie> cookies) {
        // Joins name=value pairs with "; ": cookies a=1 and b=2 give "a=1; b=2", and an empty list
        // gives an empty string.
        String cookie = "";
        for (int i = 0; i < cookies.size(); i++) {

            Cookie item = cookies.get(i);
            cookie += item.name() + "=" + item.value();
            if (i < cookies.size() - 1) {
                cookie += "; ";
            }
        }

        return cookie;
    }


    /**
     * Passes each request through unchanged.
     */
    public class TokenHeaderInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request);
        }
    }

    public class HttpInterceptor implements Interceptor {   //检查网络，并根据响应码提示错误
        @Override
        public Response intercept(Chain chain) throws IOException {
            //如果没有网络，则抛出异常
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                throw new NoNetworkException("网络没有连接");
            }
            Request request = chain.request();

            Response response = chain.proceed(request);//执行发送请求返回response
            int code = response.code();
            // Any non-200 code posts a toast message, with 4xx mapped to what 0 and 5xx to what 1;
            // the response is still returned, so the caller sees it as usual.
            if (code != 200) {
                //利用message返回给主线程关于本次请求的状态信息
                Message msg = Message.obtain();
                if (code >= 400 && code < 500) {
                    msg.what = 0;
                } else if (code >= 500 && code < 600) {
                    msg.what = 1;
                }
                msg.arg1 = response.code();  //通过message的arg1将响应的状态码传递给handler
                mHandler.sendMessage(msg);
            }
            return response;
        }
    }

    //使用RxJava处理Observable
    public <V> ApiFactory setObservable(Context context, Observable<V> observable, RxCallback<V> callback) {
        // Calling subscribe runs ProgressSubscriber.onStart synchronously on the current thread,
        // so the dialog is shown there; the request runs on io, and callbacks come back on the
        // main thread.
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<V>(context) {
                    // Does not call super.onNext, so in this form the dialog stays up until
                    // onCompleted or onError dismisses it.
                    @Override
                    public void onNext(V v) {
                        callback.onNext(v);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super runs first, so the dialog is dismissed and the toast shown before
                        // the callback. If the Activity is finishing, super returns early but the
                        // callback still runs.
                        super.onError(e);
                        callback.onError(e);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        callback.onComplete();
                    }
                });
        // Returns this so calls can be chained.
        return this;
    }

    public <V> ApiFactory setObservable(Context context, Observable<V> observable, boolean isShowProgress, boolean isModest, RxCallback<V> callback) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ProgressSubscriber<V>(context, isShowProgress, isModest) {
                    @Override
                    public void onNext(V v) {
                        // Unlike the three-argument form, this dismisses the dialog when the first
                        // item arrives.
                        super.onNext(v);
                        callback.onNext(v);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("YANG", "YANG " + e);
                        super.onError(e);
                        callback.onError(e);
                    }

                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                        callback.onComplete();
                    }
                });
        return this;
    }
}

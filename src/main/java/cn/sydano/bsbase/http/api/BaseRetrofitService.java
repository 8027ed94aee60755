/*
 * Retrofit endpoints that each post a request body to one of three paths, carry a url_name header,
 * and return the raw response as a String.
 */
package cn.sydano.bsbase.http.api;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface BaseRetrofitService {

    @Headers("url_name:mobile")
    @POST("device/expresslist")
    Observable<String> getExpressList(@Body RequestBody jsonArgs);

    @Headers("url_name:mobile")
    @POST("app/api/v1/appquery")
    Observable<String> getHomePageData(@Body RequestBody jsonArgs);

    @Headers("url_name:mobile")
    @POST("app/getStorePhone")
    Observable<String> syncStorePhone(@Body RequestBody jsonArgs);


}

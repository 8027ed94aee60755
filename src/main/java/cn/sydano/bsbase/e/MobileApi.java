/*
 * Retrofit interface for the mobile backend: each method POSTs a request body to a relative path
 * and returns an Rx Observable of the response string.
 */
package cn.sydano.bsbase.e;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

public interface MobileApi {


    /**
     * Only reSendSms and querySmsSend carry the url_name:mobile header; the four v2 calls send
     * none.
     */
    @Headers("url_name:mobile")
    @POST("app/ajax/reSendSms")
    Observable<String> reSendSms(@Body RequestBody data);

    @Headers("url_name:mobile")
    @POST("app/api/v1/querySmsSend")
    Observable<String> querySmsSend(@Body RequestBody data);


    @POST("app/api/v2/getPhonePosition")
    Observable<String> getPhonePosition(@Body RequestBody data);

    @POST("app/api/v2/getContactNumber")
    Observable<String> getContactNumber(@Body RequestBody data);


    //获取手机
    @POST("app/api/v2/getPhoneFromExp")
    Observable<String> getPhoneFromExp(@Body RequestBody data);


    //获取原因
    @POST("app/api/v2/getSendBackReason")
    Observable<String> getSendBackReason(@Body RequestBody data);
}

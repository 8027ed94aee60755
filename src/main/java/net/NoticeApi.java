package net;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 通知列表
 */
public interface NoticeApi {

    /**
     * 通知记录查询
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/searchOrder")
    Observable<String> searchOrder(@Body MultipartBody params);

    /**
     * 修改快递信息
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/updateOrder")
    Observable<String> updateOrder(@Body MultipartBody params);
}

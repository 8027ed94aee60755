package cn.sydano.bsmine.api;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 门店管理
 */
public interface ShelfApi {

    /**
     * 门店合作快递
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/expressCompanies")
    Observable<String> getExpressCompanies(@Body MultipartBody params);

    /**
     * 门店信息
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/userInfo")
    Observable<String> getUserInfo(@Body MultipartBody params);
}

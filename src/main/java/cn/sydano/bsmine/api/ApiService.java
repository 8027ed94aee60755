package cn.sydano.bsmine.api;

import okhttp3.MultipartBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 短信消费记录与充值记录
 */
public interface ApiService {

    /**
     * 某月的消费记录（分页）
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/consumeRecords")
    Observable<String> getConsumeRecords(@Body MultipartBody params);

    /**
     * 某月的充值记录（分页）
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/chargeRecords")
    Observable<String> getChargeRecords(@Body MultipartBody params);

    /**
     * 某月的消费记录发送到门店邮箱
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/exportConsumeRecords")
    Observable<String> exportConsumeRecords(@Body MultipartBody params);

    /**
     * 某月的充值记录发送到门店邮箱
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/exportChargeRecords")
    Observable<String> exportChargeRecords(@Body MultipartBody params);
}

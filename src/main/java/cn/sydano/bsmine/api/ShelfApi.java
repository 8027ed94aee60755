package cn.sydano.bsmine.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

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

    /**
     * 门店资料
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/queryUserInfo")
    Observable<String> queryUserInfo(@Body MultipartBody params);

    /**
     * 修改邮箱
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/updateEmail")
    Observable<String> updateEmail(@Body MultipartBody params);

    /**
     * 修改客服电话或取件地址
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/updateUserInfo")
    Observable<String> updateUserInfo(@Body MultipartBody params);

    /**
     * 修改营业时间
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/queryRecords")
    Observable<String> queryRecords(@Body MultipartBody params);

    /**
     * 修改密码
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/changePassword")
    Observable<String> changePassword(@Body MultipartBody params);

    /**
     * 设置扫码方式
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/requestCode")
    Observable<String> requestCode(@Body MultipartBody params);

    /**
     * 全部快递公司
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/listExpressCompanies")
    Observable<String> listExpressCompanies(@Body MultipartBody params);

    /**
     * 门店已选的合作快递
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/listUserExpressCompanies")
    Observable<String> listUserExpressCompanies(@Body MultipartBody params);

    /**
     * 保存合作快递
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/saveUserExpressCompanies")
    Observable<String> saveUserExpressCompanies(@Body MultipartBody params);

    /**
     * 新增或修改白名单
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/saveWhiteInfo")
    Observable<String> saveWhiteInfo(@Body MultipartBody params);

    /**
     * 白名单列表
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/getInfo")
    Observable<String> getInfo(@Body MultipartBody params);

    /**
     * 删除白名单
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/deleteWhiteInfo")
    Observable<String> deleteWhiteInfo(@Body MultipartBody params);

    /**
     * 货架列表
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/getShelfList")
    Observable<String> getShelfList(@Body MultipartBody params);

    /**
     * 新增或修改货架（shelfId 为 "0" 时新增）
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/saveShelf")
    Observable<String> saveShelf(@Body MultipartBody params);

    /**
     * 删除货架
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/deleteShelf")
    Observable<String> deleteShelf(@Body MultipartBody params);

    /**
     * 门店短信模板（JSON）
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/getStoreSmsTemplate")
    Observable<String> getStoreSmsTemplate(@Body RequestBody params);

    /**
     * 设置门店默认短信模板（JSON）
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/setStoreSmsTemplate")
    Observable<String> setStoreSmsTemplate(@Body RequestBody params);

    /**
     * 支付宝充值下单
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/alipayOrder")
    Observable<String> alipayOrder(@Body MultipartBody params);

    /**
     * 支付宝充值下单（调试版）
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/alipayOrderDebug")
    Observable<String> alipayOrderDebug(@Body MultipartBody params);

    /**
     * 微信充值下单
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/wxpayOrder")
    Observable<String> wxpayOrder(@Body MultipartBody params);
}

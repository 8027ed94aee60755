package cn.sydano.bsindex.api;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

import rx.Observable;

/**
 * 调用分类
 */
public interface MobileApi {

    /**
     * 登录
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/login")
    Observable<String> login(@Body RequestBody params);

    /**
     * 取件密码搜索
     */
    @Headers({"url_name:mobile"})
    @POST("app/search")
    Observable<String> search(@Body RequestBody params);

    /**
     * 取件码验证签收
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/query")
    Observable<String> query(@Body RequestBody params);

    /**
     * 绿色渠道签收
     */
    @Headers({"url_name:mobile"})
    @POST("app/api/v1/complete")
    Observable<String> complete(@Body RequestBody params);


    /**
     * 绿色投递
     */
    @Headers({"url_name:mobile"})
    @POST("app/apk8/complete")
    Observable<String> completeApk8(@Body RequestBody params);

    /**
     * 当日统计
     */
    @Headers({"url_name:mobile"})
    @POST("app/v1/day_statistics")
    Observable<String> dayStatistics(@Body MultipartBody params);

    /**
     * 回寄管理
     */
    @Headers({"url_name:mobile"})
    @POST("app/getAttachmentMange")
    Observable<String> getAttachmentManage(@Body MultipartBody params);

    /**
     * 上架信息存储
     */
    @Headers({"url_name:mobile"})
    @POST("app/device/onShelfScan")
    Observable<String> onShelfScan(@Body RequestBody params);

    /**
     * 快件出柜
     */
    @Headers({"url_name:mobile"})
    @POST("app/device/onShelfScanf")
    Observable<String> onShelfScanf(@Body RequestBody params);

    /**
     * 打开关闭柜子
     */
    @Headers({"url_name:mobile"})
    @POST("app/device/signflagfz")
    Observable<String> signFlagFz(@Body RequestBody params);

    /**
     * 物流人员录入
     */
    @Headers({"url_name:mobile"})
    @POST("device/storeStaff")
    Observable<String> storeStaff(@Body RequestBody params);

    /**
     * 网点派件
     */
    @Headers({"url_name:mobile"})
    @POST("app/device/dispatch")
    Observable<String> dispatch(@Body RequestBody params);

    /**
     * 查询上架信息
     */
    @Headers({"url_name:mobile"})
    @POST("device/getShelflist")
    Observable<String> getShelfList(@Body RequestBody params);

    /**
     * 打开关闭
     */
    @Headers({"url_name:mobile"})
    @POST("app/device/signflagfzrepeat")
    Observable<String> signFlagFzRepeat(@Body MultipartBody params);

    /**
     * 用户离开 禁止上柜
     */
    @Headers({"url_name:mobile"})
    @POST("app/device/leave")
    Observable<String> deviceLeave(@Body MultipartBody params);

    /**
     * 超区件创建上架
     */
    @Headers({"url_name:mobile"})
    @POST("device/shelflist")
    Observable<String> shelfList(@Body RequestBody params);

    /**
     * This takes a MultipartBody rather than a RequestBody. NoSignModel.retain fills it with the two
     * user id fields and expCodes, and the JSON reply carries code and msg.
     */
    @Headers({"url_name:mobile"})
    @POST("app/retention")
    Observable<String> retention(@Body MultipartBody params);

    /**
     * Like every endpoint here, it sends the url_name:mobile header and returns the raw response
     * string. Callers parse code and msg themselves.
     */
    @Headers({"url_name:mobile"})
    @POST("app/store/saveStaffs")
    Observable<String> saveStaffs(@Body RequestBody params);

    /**
     * 快件入库: the form's data field is a JSON array holding one parcel (expId, telPhone, expCode,
     * shelfId, shelfCode, whiteIsInbound). The reply carries code (0 stored, 2 white-listed parcel
     * to confirm), msg, and expInfo[0].reason when the parcel was refused.
     */
    @Headers({"url_name:mobile"})
    @POST("app/device/submitWarehousing")
    Observable<String> submitWarehousing(@Body RequestBody params);
}

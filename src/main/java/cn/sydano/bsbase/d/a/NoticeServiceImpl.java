/*
 * Sends the current user's id and web fields, plus request values, as a multipart form to the
 * mobile SMS endpoints and turns each string response into a result code. Both methods read the
 * user from the activity, build the form, create the MobileApi call through ApiFactory, and hand
 * the observable to ApiFactory.setObservable with an RxCallback. On a response the JSON is parsed,
 * a non-blank msg is toasted, and the integer code goes to the caller's ValueCallback. On error
 * the query shows a toast and logs, while the resend only logs; neither calls the callback.
 */
package cn.sydano.bsbase.d.a;

import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.d.NoticeService;
import cn.sydano.bsbase.e.MobileApi;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import rx.Observable;

public class NoticeServiceImpl implements NoticeService {

    private String logTag = "NoticeModel";
    /**
     * params is positional: index 0 is beginTime, 1 endTime, 2 smsStatus, 3 expcode, 4 queryType;
     * fewer than five values throws ArrayIndexOutOfBoundsException before any request is made.
     */
    @Override
    public void reAllSendNotice(BaseActivity activity,final ValueCallback valueCallback,String... params) {
        final User user = activity.getUser();
        MultipartBody data = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("beginTime", params[0])
                .addFormDataPart("endTime", params[1])
                .addFormDataPart("smsStatus", params[2])
                .addFormDataPart("expcode", params[3])
                .addFormDataPart("queryType", params[4])
                .build();

        Observable<String> ob = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE).querySmsSend(data);

        ApiFactory.getInstance().setObservable(activity, ob, true, true, new RxCallback<String>() {
            @Override
            public void onNext(String s) {
                LogUtils.debug(logTag,"reAllSendNotice:" + s);

                JsonObject json = JsonUtils.parseJson(s);
                // The code is passed on unchanged; which values mean success is decided by whoever
                // supplied valueCallback.
                int code = JsonUtils.getInt(json, "code");
                String msg = JsonUtils.getString(json, "msg");

                if (StringUtils.isNotBlank(msg)) {
                    ToastUtils.showMessage(msg);
                }
                valueCallback.accept(code);
            }

            @Override
            public void onError(Throwable e) {
                // String.valueOf turns a null exception message into the text "null", so the toast
                // always gets a String.
                ToastUtils.showMessage(String.valueOf(e.getMessage()));
                LogUtils.debug(logTag,"reAllSendNotice - onError:" + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });

    }

    /**
     * params is sent as the deliveryIds form field exactly as given, with no splitting or checks
     * here.
     */
    @Override
    public void reSendNotice(BaseActivity activity,final ValueCallback valueCallback,String params) {
        User user = activity.getUser();
        MultipartBody data = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("deliveryIds", params)
                .build();

        Observable<String> ob = ApiFactory.getInstance().createApi(MobileApi.class, Defaults.STRING_TYPE).reSendSms(data);
        ApiFactory.getInstance().setObservable(activity, ob, true, true, new RxCallback<String>() {

            @Override
            public void onNext(String s) {

                JsonObject json = JsonUtils.parseJson(s);
                int code = JsonUtils.getInt(json, "code");
                String msg = JsonUtils.getString(json, "msg");

                if (StringUtils.isNotBlank(msg)) {
                    ToastUtils.showMessage(msg);
                }

                // Unlike the query, the callback runs before the response is logged.
                valueCallback.accept(code);
                LogUtils.debug(logTag,"reSendNotice:onNext" + s);
            }

            @Override
            public void onError(Throwable e) {
                // Errors are only logged: no toast is shown and valueCallback is never called, so
                // the caller receives no code.
                LogUtils.debug(logTag,"reSendNotice:onError" + e.getMessage());
            }

            @Override
            public void onComplete() {

            }
        });

    }
}

/*
 * Implements the dispatcher calls by building a multipart form that always starts with the user's
 * two id fields from activity.getUser(), then adds each call's own fields. It posts the form
 * through a MobileApi created by ApiFactory and subscribes with setObservable. Each reply is
 * parsed as JSON with integer code and string msg, and the callback runs only on success. Each
 * method differs in the endpoint it calls, whether msg is shown on success, and whether network
 * errors are shown, logged or ignored.
 */
package cn.sydano.bsindex.presenter;

import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.StringUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsindex.api.MobileApi;
import cn.sydano.bsindex.d.bridge.NativeBridge;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import rx.Observable;

public class NoSignModel implements NativeBridge.Dispatcher {
    protected String tag = "NoSignModel";

    @Override
    public void editOrder(BaseActivity activity, final ValueCallback callback, String... fields) {
        // The user supplies both id fields on every request here, so a call made before login
        // depends on what getUser returns then.
        User user = activity.getUser();
        // fields needs at least five entries in the order shown. Fewer throws
        // ArrayIndexOutOfBoundsException before any request is sent.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("expId", fields[0])
                .addFormDataPart("telPhone", fields[1])
                .addFormDataPart("expCode", fields[2])
                .addFormDataPart("shelfCode", fields[3])
                .addFormDataPart("expTypeId", fields[4]).build();
        // Fields go to the completeApk8 endpoint, not complete, even though editOrder sends a
        // signing-style payload.
        Observable<String> observable = ApiFactory.getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .completeApk8(body);
        // The callback keeps a raw ValueCallback, so the Integer code is passed without a type
        // check on the receiving side.
        ApiFactory.getInstance().setObservable(activity, observable, true, true, new RxCallback<String>() {
            @Override
            public void onNext(String response) {
                JsonObject json = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(json, "code");
                String msg = JsonUtils.getString(json, "msg");
                if (code == 0) {
                    callback.accept(code);
                    LogUtils.debug(tag, "editOrderSubmit:onNext" + response);
                }
                // msg is shown for every reply, on success as well as on failure, and on success
                // it appears after the callback has already run.
                ToastUtils.showMessage(msg);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {
                // Network errors are only logged. The caller gets no callback and the user sees no
                // message.
                LogUtils.debug(tag, "editOrderSubmit:onError" + error.getMessage());
            }
        });
    }

    @Override
    public void retain(BaseActivity activity, final ValueCallback callback, String param) {
        User user = activity.getUser();
        // expCodes is sent as one form field, whatever format the caller put into param; it is not
        // split here.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("expCodes", param);
        MultipartBody body = builder.build();
        Observable<String> observable = ApiFactory.getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .retention(body);
        ApiFactory.getInstance().setObservable(activity, observable, true, true, new RxCallback<String>() {
            @Override
            public void onNext(String response) {
                JsonObject json = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(json, "code");
                String msg = JsonUtils.getString(json, "msg");
                // Unlike editOrder, the message is shown only when the code is not 0.
                if (code == 0) {
                    callback.accept(code);
                } else {
                    ToastUtils.showMessage(msg);
                }
                LogUtils.debug(tag, "retain:onNext" + response);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {
                // Unlike editOrder, a network error is shown to the user as the exception message.
                ToastUtils.showMessage(error.getMessage());
            }
        });
    }

    @Override
    public void dispatch(BaseActivity activity, final ValueCallback callback, String... fields) {
        User user = activity.getUser();
        // fields needs at least two entries: staffId, then expCodes.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("staffId", fields[0])
                .addFormDataPart("expCodes", fields[1]).build();
        Observable<String> observable = ApiFactory.getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .dispatch(body);
        // Both onComplete and onError are empty, so a failed dispatch request gives no feedback
        // and no callback.
        ApiFactory.getInstance().setObservable(activity, observable, true, true, new RxCallback<String>() {
            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {

            }

            @Override
            public void onNext(String response) {
                LogUtils.debug(tag, "外派dispatch:" + response);
                JsonObject json = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(json, "code");
                String msg = JsonUtils.getString(json, "msg");
                if (code == 0) {
                    // Gson's getAsJsonArray returns null when the key is absent, so a code 0 reply
                    // without expInfo skips straight to the callback with 0.
                    JsonArray expInfo = json.getAsJsonArray("expInfo");
                    if (expInfo != null) {
                        if (expInfo.size() > 0) {
                            // Only the first expInfo item is read; later items are ignored. For
                            // example, [{"code":-3,"reason":""}] shows the default text and calls
                            // back with -3, while [{"code":1,"reason":"x"}] shows x and calls back
                            // with 0.
                            int returnCode = JsonUtils.getInt(expInfo.get(0).getAsJsonObject(), "code");
                            String reason = JsonUtils.getStringFromElement(expInfo.get(0), "reason");
                            if (returnCode == -3) {
                                if (StringUtils.isBlank(reason)) {
                                    reason = "派送成功";
                                }
                                ToastUtils.showMessage(reason);
                                // The return stops the code 0 callback below, so each reply
                                // produces exactly one callback.
                                callback.accept(returnCode);
                                return;
                            } else {
                                ToastUtils.showMessage(reason);
                            }
                        }
                    }
                    // This runs for every other code 0 reply; a -3 has already been reported.
                    callback.accept(code);
                } else if (StringUtils.isNotBlank(msg)) {
                    // A nonzero code with a blank msg shows nothing and does not call back.
                    ToastUtils.showMessage(msg);
                }
            }
        });
    }

    @Override
    public void sendBack(BaseActivity activity, final ValueCallback callback, String data) {
        User user = activity.getUser();
        // The data field carries the caller's payload unchanged and is posted to the deviceLeave
        // endpoint.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("data", data).build();
        Observable<String> observable = ApiFactory.getInstance()
                .createApi(MobileApi.class, Defaults.STRING_TYPE)
                .deviceLeave(body);
        ApiFactory.getInstance().setObservable(activity, observable, true, true, new RxCallback<String>() {
            @Override
            public void onNext(String response) {
                JsonObject json = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(json, "code");
                String msg = JsonUtils.getString(json, "msg");
                // Same rule as retain: the callback runs on code 0, and the message is shown
                // otherwise.
                if (code == 0) {
                    callback.accept(code);
                } else {
                    ToastUtils.showMessage(msg);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable error) {
                // Network errors are shown to the user as the exception message, and the callback
                // is not run.
                ToastUtils.showMessage(error.getMessage());
            }
        });
    }
}

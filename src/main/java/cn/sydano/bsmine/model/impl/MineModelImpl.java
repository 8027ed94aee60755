/*
 * Sends the mine module's requests to ShelfApi and turns their replies into ValueCallback calls.
 * Each method reads the current User from the activity, builds the form, creates the call through
 * ApiFactory with Defaults.STRING_TYPE, and hands it to ApiFactory.setObservable with an
 * RxCallback. Replies are JSON text holding code and msg, and the methods treat them differently.
 * addWhiteInfo and deleteWhiteInfo pass msg on whatever the code is. updateWhiteInfo passes msg on
 * only for code 0. requestCode and queryRecords pass the whole reply on for code 0. getInfo passes
 * the raw reply on.
 */
package cn.sydano.bsmine.model.impl;

import cn.sydano.bsbase.callback.ValueCallback;
import cn.sydano.bsbase.core.BaseActivity;
import cn.sydano.bsbase.core.Defaults;
import cn.sydano.bsbase.http.api.ApiFactory;
import cn.sydano.bsbase.http.callback.RxCallback;
import cn.sydano.bsbase.model.User;
import cn.sydano.bsbase.utils.JsonUtils;
import cn.sydano.bsbase.utils.LogUtils;
import cn.sydano.bsbase.utils.ToastUtils;
import cn.sydano.bsmine.api.ShelfApi;
import cn.sydano.bsmine.model.MineModel;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import rx.Observable;

/**
 * Every request is a multipart form carrying the user's _sydano_userId_ and _sydano_web_.
 * Results are reported only through the callback, and the methods that return String always return
 * null.
 */
public class MineModelImpl implements MineModel {

    String TAG = "MineModel";
    /**
     * Passed to the callback from onError in addWhiteInfo, updateWhiteInfo, getInfo and
     * deleteWhiteInfo. To the caller it arrives as a String, just like a server msg.
     */
    private String errorMessage = "请求失败！";


    public MineModelImpl() {

    }

    @Override
    public void addWhiteInfo(BaseActivity activity, ValueCallback callback, String... values) {
        // values order is address, remark, wusername, wusermobile; fewer than four values throws
        // before any request is sent.
        User user = activity.getUser();
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//表单类型
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("address", values[0])
                .addFormDataPart("remark", values[1])
                .addFormDataPart("wusername", values[2])
                .addFormDataPart("wusermobile", values[3])
                .addFormDataPart("type", "save")
                .build();
        // addWhiteInfo and updateWhiteInfo both post to saveWhiteInfo. Only the "type" field set
        // to "save" separates an add from an update.
        Observable observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE).saveWhiteInfo(multipartBody);
        ApiFactory.getInstance().setObservable(activity, observable, false, true, new RxCallback<String>() {

            @Override
            public void onNext(String response) {
                JsonObject data = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(data,"code");
                String msg = JsonUtils.getString(data,"msg");
                // code is read but not checked, so the callback receives the server's msg both
                // when the save is accepted and when it is rejected.
                callback.accept(msg);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // A transport or parsing failure reaches the caller as errorMessage through the
                // same callback that success uses.
                callback.accept(errorMessage);
            }
        });
    }

    @Override
    public void updateWhiteInfo(BaseActivity activity, ValueCallback callback, String... values) {
        // values order is id, address, remark, wusername, wusermobile, oldphone. This posts to the
        // same save endpoint as addWhiteInfo, but without the type "save" field.
        User user = activity.getUser();
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//表单类型
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("id", "" + values[0])
                .addFormDataPart("address", values[1])
                .addFormDataPart("remark", values[2])
                .addFormDataPart("wusername", values[3])
                .addFormDataPart("wusermobile", values[4])
                .addFormDataPart("oldphone", values[5])
                .build();
        Observable observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE).saveWhiteInfo(multipartBody);
        ApiFactory.getInstance().setObservable(activity, observable, false, true, new RxCallback<String>() {

            @Override
            public void onNext(String response) {
                JsonObject data = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(data,"code");
                String msg = JsonUtils.getString(data,"msg");
                // A nonzero code never calls the callback (it takes the reply as success); the
                // server's reason for rejecting the update is shown instead.
                if (code==0){
                    // For example, a reply with code 0 and msg "ok" makes the callback receive
                    // "ok". A reply with code 2 only shows its msg as a toast.
                    callback.accept(msg);
                } else {
                    ToastUtils.showMessage(msg);
                }
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                // As in addWhiteInfo, a failure is reported as errorMessage through the success
                // callback.
                callback.accept(errorMessage);
            }
        });
    }

    @Override
    public String getInfo(BaseActivity activity, ValueCallback callback) {
        User user = activity.getUser();
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//表单类型
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .build();
        // getInfo sends only the two user fields and no other form parts.
        Observable observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE).getInfo(multipartBody);
        ApiFactory.getInstance().setObservable(activity, observable, false, true, new RxCallback<String>() {
            @Override
            public void onNext(String response) {
                // The reply is passed on unparsed and without any check of its code, so the caller
                // must parse the JSON itself.
                callback.accept(response);
            }

            @Override
            public void onError(Throwable e) {
                callback.accept(errorMessage);
            }

            @Override
            public void onComplete() {

            }
        });
        return null;
    }

    @Override
    public String deleteWhiteInfo(BaseActivity activity, ValueCallback callback, String... values) {
        // values order is id, phone; fewer than two values throws before anything is sent.
        User user = activity.getUser();
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//表单类型
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("id", "" + values[0])
                .addFormDataPart("phone", values[1])
                .build();
        // Writes the phone and id at debug level before the request is made.
        LogUtils.debug(TAG,"phone:"+values[1]+"id:"+values[0]);
        Observable observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE).deleteWhiteInfo(multipartBody);
        ApiFactory.getInstance().setObservable(activity, observable, false, true, new RxCallback<String>() {

            @Override
            public void onNext(String response) {
                LogUtils.debug(TAG,"deleteInfo:"+response);
                JsonObject data = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(data,"code");
                String msg = JsonUtils.getString(data,"msg");
                // As in addWhiteInfo, msg is passed on whether or not code is 0, and the raw reply
                // is also logged at debug level.
                callback.accept(msg);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {
                callback.accept(errorMessage);
            }
        });
        return null;
    }

    @Override
    public String requestCode(BaseActivity activity, ValueCallback callback,String codeType) {
        User user = activity.getUser();
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//表单类型
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("codeType", codeType)
                .build();
        Observable observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE).requestCode(multipartBody);
        ApiFactory.getInstance().setObservable(activity, observable, false, true, new RxCallback<String>() {

            @Override
            public void onNext(String response) {
                JsonObject data = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(data,"code");
                String msg = JsonUtils.getString(data,"msg");
                // For code 0 the callback receives the whole reply text, not msg, so the caller
                // parses it again for any data. The toast that follows is shown in every case. For
                // example, code 0 calls the callback and then shows a toast, while code 3 only
                // shows a toast.
                if (code==0){
                    callback.accept(response);
                }
                ToastUtils.showMessage(msg);
            }

            @Override
            public void onComplete() {

            }

            // Errors never reach the callback, so a caller waiting on it receives no call at all
            // after a failure.
            @Override
            public void onError(Throwable e) {

            }
        });
        return null;
    }

    @Override
    public String queryRecords(BaseActivity activity, ValueCallback callback, String... values) {
        // values order is startTime, endTime, sent as given with no format check here.
        User user = activity.getUser();
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//表单类型
                .addFormDataPart("_sydano_userId_", user.get_sydano_userId_())
                .addFormDataPart("_sydano_web_", user.get_sydano_web_())
                .addFormDataPart("startTime", values[0])
                .addFormDataPart("endTime", values[1])
                .build();
        Observable observable = ApiFactory.getInstance().createApi(ShelfApi.class, Defaults.STRING_TYPE).queryRecords(multipartBody);
        ApiFactory.getInstance().setObservable(activity, observable, false, true, new RxCallback<String>() {

            @Override
            public void onNext(String response) {
                JsonObject data = JsonUtils.parseJson(response);
                int code = JsonUtils.getInt(data,"code");
                String msg = JsonUtils.getString(data,"msg");
                // The same as requestCode: the full reply goes to the callback only for code 0,
                // and msg is shown as a toast for every reply.
                if (code==0){
                    callback.accept(response);
                }
                ToastUtils.showMessage(msg);
            }

            @Override
            public void onComplete() {

            }

            // As in requestCode, the callback is not invoked when the request fails.
            @Override
            public void onError(Throwable e) {
                e.toString();
            }
        });
        return null;
    }
}

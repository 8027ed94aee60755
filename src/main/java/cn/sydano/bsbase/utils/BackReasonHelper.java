/*
 * Posts an empty JSON object to the send-back reason endpoint through RetrofitHelper and switches
 * to the main thread. It then passes the parsed reason list to whichever callback is set when the
 * reply arrives. Errors are logged and go no further.
 */
package cn.sydano.bsbase.utils;

import cn.sydano.bsbase.RetrofitHelper;
import cn.sydano.bsbase.e.MobileApi;
import cn.sydano.bsbase.model.BackReasonResp;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Loads the reasons a parcel can be sent back for. The reply's data is a list of {id, reason}.
 */
public class BackReasonHelper {

    public interface BackReasonCallback {
        void onBackReasonsLoaded(List<BackReasonResp.BackReasonInfo> backReasons);
    }

    /**
     * Read when the reply arrives, not when the request is made; setting it to null before then
     * discards the reply.
     */
    private BackReasonCallback callback;

    public void setCallback(BackReasonCallback callback) {
        this.callback = callback;
    }

    /**
     * The reasons reach the callback later, on the main thread, so callers may set the callback
     * after this call. A failed request or a reply code other than 0 reports nothing.
     */
    public void requestBackReasons() {
        // The whole request is an empty JSON object sent with a UTF-8 JSON content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), "{}");
        // The network call runs on the io scheduler, and onNext and onError run on the main
        // thread, so the callback may touch views.
        RetrofitHelper.getInstance()
                .create(MobileApi.class)
                .getSendBackReason(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only the message is logged; no retry is made.
                        LogUtils.debug("BackReasonHelper", "getSendBackReason: " + e.getMessage());
                    }

                    @Override
                    public void onNext(String s) {
                        JsonObject json = JsonUtils.parseJson(s);
                        if (JsonUtils.getInt(json, "code") != 0 || callback == null) {
                            return;
                        }
                        // Gson fills BackReasonInfo objects by field name, e.g.
                        // {"id":3,"reason":"x"} gives id 3 and reason x.
                        List<BackReasonResp.BackReasonInfo> reasons = new Gson().fromJson(
                                JsonUtils.getJsonArray(json, "data"),
                                new TypeToken<List<BackReasonResp.BackReasonInfo>>() {
                                }.getType());
                        callback.onBackReasonsLoaded(reasons);
                    }
                });
    }
}

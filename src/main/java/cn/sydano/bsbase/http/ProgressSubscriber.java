/*
 * Shows a LoadingDialog while an RxJava request runs and turns failures into toast messages.
 * onStart shows the dialog, and onNext, onCompleted or onError dismisses it. Each callback first
 * checks, through a weak reference to the context, whether the hosting Activity is finishing or
 * destroyed, and if so does nothing. Because the callbacks touch the dialog, they are expected on
 * the main thread.
 */
package cn.sydano.bsbase.http;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.sydano.bsbase.utils.ToastUtils;

import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import rx.Subscriber;

/**
 * 封装RxJava的Subscriber，用于处理进度框显示和错误处理
 */
public abstract class ProgressSubscriber<T> extends Subscriber<T> {
    /**
     * 弱引用 防止内存泄露
     */
    private WeakReference<Context> contextWeakReference;

    private boolean isShowProgress = true;

    /**
     * Set to null once the Activity is seen finishing, after which show and dismiss skip it.
     */
    private LoadingDialog progressAlertDialog;

    private Context mContext;

    public ProgressSubscriber(Context context) {
        contextWeakReference = new WeakReference<Context>(context);
        // This form always builds the dialog, and makes it cancelable by back press and by outside
        // touch.
        init(true);
    }

    public ProgressSubscriber(Context context,boolean isShowProgress,boolean isModest) {
        this.isShowProgress = isShowProgress;
        contextWeakReference = new WeakReference<Context>(context);
        // With the option off, neither the dialog nor mContext is set, and show and dismiss return
        // before touching them.
        if (isShowProgress){
            init(isModest);
        }
    }


    private void init(boolean isModest) {
        // Keeps a strong reference to the context for the subscriber's lifetime; isModest sets
        // both cancel flags.
        mContext = contextWeakReference.get();
        progressAlertDialog = new LoadingDialog(mContext);
        progressAlertDialog.setCancelable(isModest);
        progressAlertDialog.setCanceledOnTouchOutside(isModest);
    }

    // -- 显示对话框
    private void showProgress() {
        if (!isShowProgress){
            return;
        }
        if (progressAlertDialog != null && !progressAlertDialog.isShowing()) {
            progressAlertDialog.show();
        }
    }

    // -- 隐藏对话框
    private void dismissProgress() {
        if (!isShowProgress){
            return;
        }
        if (progressAlertDialog != null && progressAlertDialog.isShowing() && mContext != null) {
            progressAlertDialog.dismiss();
        }
    }

    // -- 开始事件
    @Override
    public void onStart() {
        if (checkIfFinishing()) {
            return;
        }
        showProgress();
    }

    // -- 完成事件
    @Override
    public void onCompleted() {
        if (checkIfFinishing()) {
            return;
        }
        dismissProgress();
    }

    // 界面已关闭或销毁时返回true
    private boolean checkIfFinishing() {
        if (contextWeakReference == null) {
            return true;
        }
        Context context = contextWeakReference.get();
        // A cleared reference or a non-Activity context gives false, so the callbacks still run.
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            // isDestroyed is queried only above API 16; below that, isFinishing alone decides.
            if (activity.isFinishing() || (Build.VERSION.SDK_INT > 16 && activity.isDestroyed())) {
                if (progressAlertDialog != null) {
                    progressAlertDialog = null;
                }
                return true;
            }
        }
        return false;
    }

    // -- 错误处理
    @Override
    public void onError(Throwable e) {
        if (checkIfFinishing()) {
            return;
        }
        dismissProgress();
        // The listed network exceptions get fixed texts; any other exception shows its own
        // message, or nothing if that message is empty.
        if (e instanceof UnknownHostException) {
            ToastUtils.showMessage("服务器连接失败");
        } else if (e instanceof TimeoutException) {
            ToastUtils.showMessage("连接超时，请重试!");
        } else if (e instanceof SocketTimeoutException) {
            ToastUtils.showMessage("网络中断，请检查您的网络状态");
        } else if (e instanceof ConnectException) {
            ToastUtils.showMessage("网络中断，请检查您的网络状态");
        } else if (!TextUtils.isEmpty(e.getMessage())) {
            ToastUtils.showMessage(e.getMessage());
        }
    }

    @Override
    public void onNext(T t) {
        if (checkIfFinishing()) {
            return;
        }
        dismissProgress();
    }

    /**
     * Unsubscribing stops later callbacks but leaves the dialog as it is.
     */
    public void onCancelProgress() {
        if (!isUnsubscribed()) {
            unsubscribe();
        }
    }

}

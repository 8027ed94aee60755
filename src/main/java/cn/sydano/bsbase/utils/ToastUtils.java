/*
 * Builds and shows custom-layout toasts through one shared Toast object. The show methods take
 * text or a string resource and use the application instance as context. The success and error
 * variants also play a sound through SpeechHelper. Each make method ends in buildToast, which
 * inflates a fresh layout, picks a green, red or default frame, sets the optional icon and the
 * text, and installs the view on the shared Toast. Every call reuses that object, so a later call
 * changes a Toast that was returned earlier. showMessage also reports messages that look like
 * server exceptions to the crash reporter and shows a fixed text in their place.
 */
package cn.sydano.bsbase.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.sydano.bsbase.AppResources;
import cn.sydano.bsbase.core.BaseApplication;
import cn.sydano.bsbase.weight.iconfont.IconTextView;

import com.tencent.bugly.crashreport.CrashReport;

/**
 * 工具类，捕捉后台返回的异常，并提供合适的提示。
 */

@SuppressLint("InflateParams")
public class ToastUtils {

    /**
     * Created on the first buildToast call with that call's context and kept for the life of the
     * process; later calls only swap its view and duration.
     */
    private static Toast toast;
    private final static int COLOR_WHITE = Color.parseColor("#FFFFFF");
    private final static int COLOR_RED = Color.parseColor("#FD4C5B");
    private final static int COLOR_BLUE = Color.parseColor("#3F51B5");
    private final static int COLOR_GREEN = Color.parseColor("#388E3C");
    private final static int COLOR_ORANGE = Color.parseColor("#FFA900");

    /**
     * 全局使用的toast
     * 通过字符串判断是否是后台错误，如果是，上报异常并提示用户联系客服。
     * 如果不是，就当做该字符串本身就是后台要提示的，正常提示。
     */
    public static void showMessage(String msg) {
        // The match ignores case, so "NullPointerException" and "exception" both trigger the
        // report and the replacement text.
        if (msg.toLowerCase().contains("exception")) {
            LogUtils.debug(msg);
            CrashReport.postCatchedException(new Exception("后台返回异常吐司，内容为：" + msg));
            msg = "服务器出问题了，请联系客服解决";
        }
        // No icon and no symbol, so this shows white text on the default, untinted frame.
        ToastUtils.makeToast(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT, null, false).show();
    }

    /**
     * 显示提示
     *
     * @param msgRes 提示消息
     */
    public static void showMessageRes(int msgRes) {
        String msg = BaseApplication.getInstance().getString(msgRes);
        ToastUtils.makeToast(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT, null, false).show();
    }

    /**
     * 播放成功提示音并显示成功提示
     */
    public static void showSuccess(String message) {
        // The sound plays before the toast is shown; showError does the opposite, showing first
        // and then playing.
        SpeechHelper.playSound(AppResources.StringIds.success);
        ToastUtils.makeDefaultToast(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT,
                false)
                .show();
    }

    public static void showError(String message) {
        ToastUtils.makeErrorToast(BaseApplication.getInstance(), message, Toast.LENGTH_SHORT,
                false).show();
        SpeechHelper.playSound(AppResources.StringIds.error);
    }

    public static Toast makeToast(Context context, String message, int duration, String symbol,
                                  boolean withIcon) {
        // Always passes white as the font color.
        return ToastUtils.makeIconToast(context, message, symbol, COLOR_WHITE, duration, withIcon);
    }

    public static Toast makeDefaultToast(Context context, String message, int duration,
                                         boolean withIcon) {
        return ToastUtils.buildToast(context, message, null, COLOR_WHITE, COLOR_GREEN, duration, withIcon,
                true);
    }

    public static Toast makeErrorToast(Context context, String message, int duration,
                                       boolean withIcon) {
        return ToastUtils.buildToast(context, message, null, COLOR_WHITE, COLOR_RED, duration, withIcon,
                true);
    }

    public static Toast makeIconToast(Context context, String message, String symbol, int fontColor,
                                      int duration, boolean withIcon) {
        // frameColor -1 is ignored because tinted is false, so the untinted frame drawable is
        // used.
        return ToastUtils.buildToast(context, message, symbol, fontColor, -1, duration, withIcon, false);
    }

    public static Toast buildToast(Context context, String message, String symbol, int fontColor,
                                   int frameColor, int duration, boolean withIcon, boolean tinted) {
        if (null == toast) {
            toast = new Toast(context);
        }
        // A new view is inflated on every call, so no text, icon or visibility from an earlier
        // toast carries over.
        View view = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                AppResources.LayoutIds.toast_layout, null);
        IconTextView toast_icon = (IconTextView) view.findViewById(AppResources.ViewIds.toast_icon);
        TextView toast_text = (TextView) view.findViewById(AppResources.ViewIds.toast_text);

        // The success and error toasts are tinted green and red; the others show the default frame.
        Drawable drawable = tinted ?
                ToastUtils.getTintedFrame(context, frameColor)
                :
                ToastUtils.getDrawableCompat(context, AppResources.DrawableIds.shape_toast_frame);

        // The symbol is set even when the icon will be hidden. When withIcon is true and symbol is
        // null, the exception below is thrown after the shared Toast exists but before its view is
        // replaced.
        toast_icon.setText(symbol);
        ToastUtils.setViewBackground(view, drawable);

        if (withIcon) {
            // Using exception instead of flow control using booleans in runtime
            if (null == symbol)
                throw new IllegalArgumentException(
                        "Avoid passing 'icon' as null if 'withIcon' is set to true");
            toast_icon.setText(symbol);
        } else {
            toast_icon.setVisibility(View.GONE);
        }

        toast_text.setTextColor(fontColor);
        toast_text.setText(message);
        // Condensed sans-serif at normal weight is applied to the message text only.
        toast_text.setTypeface(Typeface.create("sans-serif-condensed",
                android.graphics.Typeface.NORMAL));

        toast.setView(view);
        toast.setDuration(duration);

        return toast;
    }

    public static final Drawable getTintedFrame(Context context, int color) {
        // The cast requires the toast_frame resource to be a nine-patch; any other drawable type
        // throws ClassCastException.
        NinePatchDrawable tintedFrame = (NinePatchDrawable) ToastUtils.getDrawableCompat(context,
                AppResources.DrawableIds.toast_frame);
        tintedFrame
                .setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        return tintedFrame;
    }

    public static final void setViewBackground(View view, Drawable background) {
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }

    public static final Drawable getDrawableCompat(Context context, int id) {
        // Context.getDrawable exists from API 21; older versions go through Resources without a
        // theme.
        if (Build.VERSION.SDK_INT >= 21) {
            return context.getDrawable(id);
        } else {
            return context.getResources().getDrawable(id);
        }
    }


}

/*
 * Shows a modal waiting dialog with optional title, content text and an animated GIF, which the
 * user cannot close by touching outside it or pressing back. Title, content and GIF resource are
 * only stored in fields until onCreate, which applies them to the views. They must therefore be
 * set before the dialog is first shown, because later changes do not reach the views.
 */
package cn.sydano.bsbase.weight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TextView;

import cn.sydano.bsbase.AppResources;
import cn.sydano.bsbase.utils.StringUtils;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 等待对话框，带图片动画
 */
public class WaitingDialog extends Dialog {
    private String mTitleStr;
    private String content;
    private TextView mTvTitle;
    private TextView mTvContent;
    private GifImageView mIvWaitingImg;

    /**
     * Zero means no animation. Any other value is passed to GifDrawable as a resource id.
     */
    private int waitImgRes = 0; // 等待的gif图片
    private Context mContext;

    public WaitingDialog(Context context) {
        super(context);
        this.mContext = context;
    }


    private WaitingDialog(Context context, int themeResId, Context mContext) {
        super(context, AppResources.StyleIds.dialog);
        this.mContext = mContext;
    }


    public WaitingDialog(Context context, int themeResId, String content) {
        super(context, themeResId);
        this.mContext = context;
        this.content = content;
    }


    private WaitingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, Context mContext) {
        super(context, cancelable, cancelListener);
        this.mContext = mContext;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.dialog_waiting);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        mTvTitle = (TextView) findViewById(AppResources.ViewIds.title);
        mTvContent = (TextView) findViewById(AppResources.ViewIds.content);
        mIvWaitingImg = (GifImageView) findViewById(AppResources.ViewIds.iv_waiting_img);
        // Blank or null text leaves the layout's own text in place.
        if (StringUtils.isNotBlank(content))
            mTvContent.setText(content);
        if (StringUtils.isNotBlank(mTitleStr))
            mTvTitle.setText(mTitleStr);
        if (waitImgRes != 0) {
            GifDrawable gifFromResource = null;
            // If the GIF cannot be read, the IOException is printed and the dialog still shows,
            // only without the animation.
            try {
                gifFromResource = new GifDrawable(mContext.getResources(), waitImgRes);
                mIvWaitingImg.setImageDrawable(gifFromResource);
                gifFromResource.a(2.0f);
                gifFromResource.a(0);
                gifFromResource.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * This only stores the title. It is applied in initView, so a call after the first show has no
     * visible effect.
     */
    public void setTitle(String title) {
        this.mTitleStr = title;
    }


    /**
     * 外部设置图片
     */
    public void setWaitingImgRes(int waitImgRes) {
        this.waitImgRes = waitImgRes;
    }


    /**
     * Because super is not called, back leaves the dialog open, and closing it is left to code
     * that calls dismiss or cancel.
     */
    @Override
    public void onBackPressed() {
        // 屏蔽返回键
        return;
    }
}

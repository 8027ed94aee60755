/*
 * Loading dialog that plays an enter animation on start and an exit animation before it really
 * closes. cancel goes through dismissWithAnimation, which records that a cancel was asked for and
 * starts the exit animation. The animation's end listener then posts the superclass cancel or
 * dismiss to the content view. contentView is found in onCreate, so onStart and cancel need
 * onCreate to have run; dismiss is not overridden and closes at once without animating.
 */
package cn.sydano.bsbase.http;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.TextView;

import cn.sydano.bsbase.AppResources;

public class LoadingDialog extends Dialog {
    private View contentView;
    private TextView loadingText;

    /**
     * True when the running exit animation should end in cancel rather than dismiss.
     */
    private boolean cancelPending;

    private String loadingMessage = "加载中...";
    private AnimationSet inAnimation;
    private AnimationSet outAnimation;

    public LoadingDialog(Context context) {
        super(context, AppResources.Styles.alert_dialog);
        setCancelable(true);
        // Back press still cancels, and so animates out, but a touch outside does nothing.
        setCanceledOnTouchOutside(false);

        // Both resources must load as an AnimationSet, or the cast throws.
        inAnimation = (AnimationSet) AnimationLoader.loadAnimation(getContext(),AppResources.Anims.modal_in);
        outAnimation = (AnimationSet) AnimationLoader.loadAnimation(getContext(),AppResources.Anims.modal_out);
        outAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            // Posting moves the close out of the animation callback to a later turn of the view's
            // message queue.
            @Override
            public void onAnimationEnd(Animation animation) {
                // 退出动画结束后再真正关闭对话框
                contentView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The superclass methods are called directly, since this.cancel would
                        // start the exit animation again.
                        if (cancelPending) {
                            LoadingDialog.super.cancel();
                        } else {
                            LoadingDialog.super.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.loading_view);

        // The window's content frame, so the animations move the whole loading layout.
        contentView = getWindow().getDecorView().findViewById(android.R.id.content);
        loadingText = (TextView)findViewById(AppResources.ViewIds.loading_text);
    }

    @Override
    protected void onStart() {
        // Runs on every show, so each show replays the enter animation.
        contentView.startAnimation(inAnimation);
    }

    @Override
    public void cancel() {
        dismissWithAnimation(true);
    }

    /**
     * 以动画方式dismiss/cancel该Dialog
     */
    private void dismissWithAnimation(boolean withCancel) {
        // Set before the animation starts, so the end listener reads the right choice.
        cancelPending = withCancel;
        contentView.startAnimation(outAnimation);
    }
}

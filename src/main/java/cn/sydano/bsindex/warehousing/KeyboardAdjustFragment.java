/*
 * Keeps a form's submit button above the soft keyboard. createLayoutListener builds a
 * global-layout listener that, while a watched field has focus, measures the keyboard and reports
 * it to the subclass. When the keyboard covers the button, it schedules a scroll of the
 * ScrollView.
 */
package cn.sydano.bsindex.warehousing;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sydano.bsbase.core.NavFragment;
import cn.sydano.bsbase.weight.ClearEditText;

import java.util.Timer;
import java.util.TimerTask;

public abstract class KeyboardAdjustFragment extends NavFragment {
    protected ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(
        View rootView, ClearEditText editText, ClearEditText editText2, TextView button, ScrollView scrollView) {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // editText2 may be null. If editText has focus, the || below stops before
                // editText2 is touched.
                if (!editText.hasFocus() && (editText2 == null)) {
                    return;
                }

                if (editText.hasFocus() || editText2.hasFocus()) {
                    Rect rect = new Rect();
                    rootView.getWindowVisibleDisplayFrame(rect);

                    int screenHeight = rootView.getHeight();
                    int keyboardHeight = screenHeight - (rect.bottom - rect.top);
                    double ratio = (double) (rect.bottom - rect.top) / (double) screenHeight;
                    // The keyboard counts as shown when the visible frame is under 80% of the root
                    // height. For example, 1200 of 2000 px gives 0.6 and a keyboardHeight of 800.
                    // The callback fires on every such layout pass, not only when visibility
                    // changes.
                    boolean visible = ratio < 0.8;
                    onKeyboardVisibilityChanged(visible);

                    // 获取提交按钮的位置
                    int[] location = new int[2];
                    button.getLocationInWindow(location);
                    // This is the space below the button's top. With the top at 1500 of 2000 it is
                    // 500, so an 800 px keyboard covers it and the scroll target is rect.bottom +
                    // 300.
                    int buttonBottomY = screenHeight - location[1];

                    // 当软键盘的高度大于提交按钮的位置时
                    if (keyboardHeight > buttonBottomY) {
                        final Timer timer = new Timer();
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                // 让ScrollView滚动
                                // The timer has its own thread; the scroll is posted to the UI thread.
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, rect.bottom + (keyboardHeight - buttonBottomY));
                                    }
                                });
                                timer.cancel();
                            }
                        };
                        // The timer is one-shot: its task posts the scroll and cancels the timer.
                        timer.schedule(task, 10);
                    }
                }
            }
        };
    }

    public abstract void onKeyboardVisibilityChanged(boolean isKeyboardShown);
}

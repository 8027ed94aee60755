/*
 * Keeps the right compound drawable in step with focus and text. Text changes and focus changes
 * both call updateClearIcon, which shows the icon only while the field has focus and is not empty.
 * A tap released over the icon clears the text; this runs the text-change path, which hides the
 * icon and reports no content, before the delete listener is told.
 */
package cn.sydano.bsbase.weight;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An edit field with a clear icon at its right end while it has focus and text. Tapping the icon
 * empties the field and tells the delete listener.
 */
public class ClearEditText extends AppCompatEditText {
    private final Drawable clearIcon;
    private delOnclickListener delListener;
    private InputCallBack inputCallBack;

    /** Told after the clear icon has emptied the field. */
    public interface delOnclickListener {
        void onClick();
    }

    /** Told on every text change whether the field now has text. */
    public interface InputCallBack {
        void Input(boolean IsHasContent);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is sized from the text size, so 14 px text gives round(16.8) = 17 px.
        // setCompoundDrawables draws the icon with these bounds.
        int size = Math.round(getTextSize() * 1.2f);
        clearIcon.setBounds(0, 0, size, size);
        updateClearIcon();
    }

    /** Sets the one delete listener; a later call replaces it. */
    public void addDelOnclickListener(delOnclickListener listener) {
        this.delListener = listener;
    }

    public void setInputCallBack(InputCallBack callBack) {
        this.inputCallBack = callBack;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also runs from the super constructor, before the icon exists.
        if (clearIcon == null) {
            return;
        }
        updateClearIcon();
        if (inputCallBack != null) {
            inputCallBack.Input(text.length() > 0);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // clearIcon is null only while the super constructor is still running.
        if (clearIcon != null) {
            updateClearIcon();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The identity check limits hits to times the icon is shown. The x test takes a strip one
        // icon wide inside the right padding: width 300, padding 10 and an icon of 17 accept x
        // from 273 up.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] == clearIcon
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width()) {
            setText("");
            if (delListener != null) {
                delListener.onClick();
            }
        }
        // The event is still passed to the normal edit handling after a clear.
        return super.onTouchEvent(event);
    }

    private void updateClearIcon() {
        boolean show = hasFocus() && length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // The drawables are replaced only when the shown state changes, and the left, top and
        // bottom drawables are kept.
        if ((drawables[2] == clearIcon) != show) {
            setCompoundDrawables(drawables[0], drawables[1], show ? clearIcon : null, drawables[3]);
        }
    }
}

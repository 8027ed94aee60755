/*
 * Draws an on/off switch as a pill-shaped track in one of two resource colours, with a white
 * circle at the left or right end, sized 48 by 28 dp unless the parent fixes the size. The state
 * lives in one field: performClick flips it, redraws and then tells the listener, while setCheck
 * sets it and redraws without calling the listener, so code that sets the state never gets its own
 * callback.
 */
package cn.sydano.bsbase.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.sydano.bsbase.R;
import cn.sydano.bsbase.utils.DisplayUtils;

/**
 * An on/off switch: a rounded track with a round knob at its left (off) or right (on) end. A tap
 * flips it and tells the listener the new state; setCheck only redraws it.
 */
public class SwitchButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw so onDraw allocates nothing.
     */
    private final RectF track = new RectF();
    private boolean checked;
    private OnChangedListener listener;

    public interface OnChangedListener {
        void OnChanged(View v, boolean CheckState);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this a tap would never reach performClick, so touch could not toggle the switch.
        setClickable(true);
    }

    public void setCheck(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnChangedListener(OnChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Flipped before the listener runs, so the listener always receives the new state.
        checked = !checked;
        invalidate();
        if (listener != null) {
            listener.OnChanged(this, checked);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps these defaults unless the parent's spec is exact or smaller.
        setMeasuredDimension(resolveSize(DisplayUtils.dpToPx(getContext(), 48), widthMeasureSpec),
                resolveSize(DisplayUtils.dpToPx(getContext(), 28), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the height makes the track's ends semicircles and puts the knob's centre one radius
        // in from an end; in a 96 by 56 pixel view the radius is 28, so the knob sits at x 28 when
        // off and x 68 when on.
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(getResources().getColor(checked ? R.color.base_color : R.color.colorBack));
        canvas.drawRoundRect(track, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float knobX = checked ? getWidth() - radius : radius;
        // The knob is 2 dp smaller than the track's end, leaving a ring of track colour around it.
        canvas.drawCircle(knobX, radius, radius - DisplayUtils.dpToPx(getContext(), 2), paint);
    }
}

/*
 * Cycles a single-line text view through a list of strings, showing each for stillTime
 * milliseconds, by posting one Runnable on the main thread that shows the next entry and posts
 * itself again. setTextList shows the first entry at once, startAutoScroll starts the loop,
 * detaching from the window cancels it, and attaching again restarts it if it was ever started.
 */
package cn.sydano.bsbase.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A one-line ticker: shows the texts of a list one at a time, moving to the next after the still
 * time, round and round, while it is on screen.
 */
public class VerticalTextview extends TextView {
    private static final long DEFAULT_STILL_TIME = 3000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> texts = new ArrayList<>();
    private long stillTime = DEFAULT_STILL_TIME;
    private int index;
    /**
     * Remembers that the loop was started, so onAttachedToWindow can resume it.
     */
    private boolean scrolling;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // An empty list ends the loop here because nothing is posted again; filling the list
            // later does not restart it until startAutoScroll or a new attach.
            if (texts.isEmpty()) {
                return;
            }
            // Wraps to the first entry after the last: with three texts, index 2 becomes (2 + 1) %
            // 3 = 0.
            index = (index + 1) % texts.size();
            setText(texts.get(index));
            handler.postDelayed(this, stillTime);
        }
    };

    public VerticalTextview(Context context) {
        super(context);
        init();
    }

    public VerticalTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
    }

    /**
     * Replaces the texts and shows the first one.
     */
    public void setTextList(ArrayList<String> list) {
        // The entries are copied, so later changes to the caller's list are not shown.
        texts.clear();
        if (list != null) {
            texts.addAll(list);
        }
        // A loop already running keeps going over the new list, so its next tick shows index 1,
        // not 0.
        index = 0;
        setText(texts.isEmpty() ? "" : texts.get(0));
    }

    /**
     * How long each text stays, in milliseconds.
     */
    public void setTextStillTime(long millis) {
        // Only read when the next step is posted; a step already waiting keeps its old delay.
        stillTime = millis;
    }

    public void startAutoScroll() {
        scrolling = true;
        // Removing first keeps a second call from running two loops that would each advance the
        // text.
        handler.removeCallbacks(next);
        handler.postDelayed(next, stillTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrolling) {
            handler.removeCallbacks(next);
            handler.postDelayed(next, stillTime);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // scrolling stays true, so a later attach resumes the loop.
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}

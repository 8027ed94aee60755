package com.scwang.smartrefresh.layout.header;

/*
 * Stand-in for SmartRefreshLayout 1.x's classic refresh header ClassicsHeader
 * (com.scwang.smartrefresh, not served): a line of text that SmartRefreshLayout shows above its
 * content while a refresh runs.
 */

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The text never changes here; the library's header updates it as the pull goes on.
 */
public class ClassicsHeader extends TextView {

    public ClassicsHeader(Context context) {
        super(context);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setText("正在刷新...");
    }
}

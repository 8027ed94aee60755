package com.scwang.smartrefresh.layout.b;

/*
 * Stand-in for SmartRefreshLayout 1.x's classic load-more footer under the shrunk name b.b_2
 * (com.scwang.smartrefresh, not served): a line of text that SmartRefreshLayout shows below its
 * content while a load-more runs.
 */

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class b_2 extends TextView {

    public b_2(Context context) {
        super(context);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setText("正在加载...");
    }
}

/*
 * Its text stays fixed; the library's footer follows the load-more state.
 */
package com.scwang.smartrefresh.layout.footer;

/*
 * Stand-in for SmartRefreshLayout 1.x's classic load-more footer ClassicsFooter
 * (com.scwang.smartrefresh, not served): a line of text that SmartRefreshLayout shows below its
 * content while a load-more runs.
 */

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class ClassicsFooter extends TextView {

    public ClassicsFooter(Context context) {
        super(context);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setText("正在加载...");
    }
}

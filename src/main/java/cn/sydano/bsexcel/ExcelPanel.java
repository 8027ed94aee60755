/*
 * Builds a fixed layout once: a top row of corner plus a sideways scroller of column heads, and
 * below it a vertical ScrollView holding the row heads beside a second sideways scroller of cell
 * rows. The two sideways scrollers are linked partners, so scrolling either moves the other, while
 * the row heads and cells share the vertical scroller. fill() rebuilds every view from the
 * adapter, and the vertical scroller's offset changes drive the load callbacks. The panel does not
 * match column widths or row heights, so the adapter's heads and cells must be sized alike to line
 * up.
 */
package cn.sydano.bsexcel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * A table: the top-left corner and the column heads in a fixed top row, the row heads in a fixed
 * left column, and the cells, which scroll both ways; the column heads scroll sideways with the
 * cells and the row heads up and down with them. The views come from a
 * {@link BaseExcelPanelAdapter}; every view is made and bound once per
 * {@link BaseExcelPanelAdapter#notifyDataSetChanged()}.
 */
public class ExcelPanel extends LinearLayout {

    /** Called when the cells are scrolled to their bottom (more rows) or back to their top (earlier rows). */
    public interface OnLoadMoreListener {
        void onLoadMore();

        void onLoadHistory();
    }

    private final FrameLayout topLeft;
    private final LinearLayout topHeads;
    private final LinearLayout leftHeads;
    private final LinearLayout cells;
    private BaseExcelPanelAdapter<?, ?, ?> adapter;
    private OnLoadMoreListener onLoadMoreListener;

    public ExcelPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinkedScrollView topScroll = new LinkedScrollView(context);
        LinkedScrollView cellScroll = new LinkedScrollView(context);
        // Each scroller copies the other's offset; LinkedScrollView explains why this does not
        // loop.
        topScroll.partner = cellScroll;
        cellScroll.partner = topScroll;

        LinearLayout topRow = new LinearLayout(context);
        topLeft = new FrameLayout(context);
        topHeads = new LinearLayout(context);
        topScroll.addView(topHeads);
        topRow.addView(topLeft, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        topRow.addView(topScroll, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(topRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView bodyScroll = new ScrollView(context) {
            @Override
            protected void onScrollChanged(int l, int t, int oldl, int oldt) {
                super.onScrollChanged(l, t, oldl, oldt);
                // Every vertical offset change goes to the load check.
                onBodyScrolled(this, t, oldt);
            }
        };
        LinearLayout body = new LinearLayout(context);
        leftHeads = new LinearLayout(context);
        leftHeads.setOrientation(VERTICAL);
        cells = new LinearLayout(context);
        cells.setOrientation(VERTICAL);
        cellScroll.addView(cells);
        body.addView(leftHeads, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        body.addView(cellScroll, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bodyScroll.addView(body);
        // Height 0 with weight 1 gives the body all the height the top row leaves.
        addView(bodyScroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
    }

    public void setAdapter(BaseExcelPanelAdapter<?, ?, ?> adapter) {
        this.adapter = adapter;
        // attach comes before fill so later notifyDataSetChanged calls reach this panel.
        adapter.attach(this);
        fill();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /** Makes and binds the corner, the column heads, the row heads and the cells (row by row). */
    void fill() {
        // Clearing first lets fill run again without doubling the views; with no adapter the table
        // stays empty.
        topLeft.removeAllViews();
        topHeads.removeAllViews();
        leftHeads.removeAllViews();
        cells.removeAllViews();
        if (adapter == null) {
            return;
        }
        View corner = adapter.onCreateTopLeftView();
        if (corner != null) {
            topLeft.addView(corner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Every view is made and bound each time, so 20 rows of 10 columns create 200 cell holders
        // plus 30 heads per fill.
        for (int x = 0; x < adapter.columnCount(); x++) {
            RecyclerView.ViewHolder holder = adapter.onCreateTopViewHolder(topHeads, 0);
            adapter.onBindTopViewHolder(holder, x);
            topHeads.addView(holder.itemView);
        }
        for (int y = 0; y < adapter.rowCount(); y++) {
            RecyclerView.ViewHolder head = adapter.onCreateLeftViewHolder(leftHeads, 0);
            adapter.onBindLeftViewHolder(head, y);
            leftHeads.addView(head.itemView);
            LinearLayout row = new LinearLayout(getContext());
            for (int x = 0; x < adapter.columnCount(); x++) {
                RecyclerView.ViewHolder cell = adapter.onCreateCellViewHolder(row, 0);
                adapter.onBindCellViewHolder(cell, x, y);
                row.addView(cell.itemView);
            }
            cells.addView(row);
        }
    }

    private void onBodyScrolled(ScrollView bodyScroll, int top, int oldTop) {
        // No listener, no adapter, or an unchanged offset means nothing to report.
        if (onLoadMoreListener == null || adapter == null || top == oldTop) {
            return;
        }
        // Moving down with no room left below asks for more rows, on each downward step that ends
        // at the bottom.
        if (top > oldTop && adapter.isFooterEnabled() && !bodyScroll.canScrollVertically(1)) {
            onLoadMoreListener.onLoadMore();
        } else if (top < oldTop && top == 0 && adapter.isHeaderEnabled()) {
            onLoadMoreListener.onLoadHistory();
        }
    }

    /** A sideways scroller that keeps its partner (the column heads, or the cells) at its own offset. */
    private static final class LinkedScrollView extends HorizontalScrollView {
        LinkedScrollView partner;

        LinkedScrollView(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(false);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            // When the partner moves, its own onScrollChanged finds this view already at l and
            // stops, so the pair never bounce; y stays 0 because only sideways scrolling is
            // linked.
            if (partner != null && partner.getScrollX() != l) {
                partner.scrollTo(l, 0);
            }
        }
    }
}

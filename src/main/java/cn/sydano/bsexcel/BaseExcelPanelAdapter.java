/*
 * Holds the four lists of an ExcelPanel's table and the flags for loading more rows, and declares
 * the factories the panel calls to make and bind each view. setAllData only stores references;
 * nothing changes on screen until notifyDataSetChanged, which calls back into the panel attached
 * by ExcelPanel.setAdapter. The table's size comes from the heads alone: columns from topData,
 * rows from leftData.
 */
package cn.sydano.bsexcel;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.sydano.bsexcel.utils.Utils;

import java.util.List;

/**
 * The data of an {@link ExcelPanel} and the views of its parts. T is a column's head (the top row),
 * L a row's head (the left column), M a cell; the cell at column x of row y is
 * majorData.get(y).get(x). Subclasses make and bind the views; the panel lays them out.
 */
public abstract class BaseExcelPanelAdapter<T, L, M> {
    /** One total per column, shown by the subclass beside its column head. */
    protected List<String> totalNums;
    private List<L> leftData;
    private List<T> topData;
    private List<List<M>> majorData;
    private boolean headerEnabled = true;
    private boolean footerEnabled = true;
    private ExcelPanel panel;

    /**
     * The views are made by the subclass, on the context it keeps.
     */
    public BaseExcelPanelAdapter(Context context) {
    }

    /**
     * The panel always passes viewType 0 and makes a new holder for every cell on each fill.
     */
    public abstract RecyclerView.ViewHolder onCreateCellViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindCellViewHolder(RecyclerView.ViewHolder holder, int xPosition, int yPosition);

    public abstract RecyclerView.ViewHolder onCreateTopViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindTopViewHolder(RecyclerView.ViewHolder holder, int xPosition);

    public abstract RecyclerView.ViewHolder onCreateLeftViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindLeftViewHolder(RecyclerView.ViewHolder holder, int yPosition);

    public abstract View onCreateTopLeftView();

    /**
     * The column totals, the row heads, the column heads and the cells (one list per row); the
     * panel shows them on the next {@link #notifyDataSetChanged()}.
     */
    public void setAllData(List<String> totalNums, List<L> leftData, List<T> topData, List<List<M>> majorData) {
        // The lists are kept as given, so later edits to them show after the next
        // notifyDataSetChanged.
        this.totalNums = totalNums;
        this.leftData = leftData;
        this.topData = topData;
        this.majorData = majorData;
    }

    /** The head of column x, or null. */
    public T getTopItem(int x) {
        // Out-of-range indexes return null instead of throwing.
        return x >= 0 && x < Utils.size(topData) ? topData.get(x) : null;
    }

    /** The head of row y, or null. */
    public L getLeftItem(int y) {
        return y >= 0 && y < Utils.size(leftData) ? leftData.get(y) : null;
    }

    /** The cell at column x of row y, or null. */
    public M getMajorItem(int x, int y) {
        List<M> row = y >= 0 && y < Utils.size(majorData) ? majorData.get(y) : null;
        // A row shorter than the column count yields null for its missing cells.
        return x >= 0 && x < Utils.size(row) ? row.get(x) : null;
    }

    /** Scrolling to the table's top no longer asks for earlier rows (onLoadHistory). */
    public void disableHeader() {
        headerEnabled = false;
    }

    /** Scrolling to the table's bottom no longer asks for more rows (onLoadMore). */
    public void disableFooter() {
        footerEnabled = false;
    }

    /** Lays the panel's views out again from the data. */
    public void notifyDataSetChanged() {
        // Does nothing before the adapter is handed to a panel.
        if (panel != null) {
            panel.fill();
        }
    }

    int columnCount() {
        // Extra cells in a row longer than topData are never shown.
        return Utils.size(topData);
    }

    int rowCount() {
        return Utils.size(leftData);
    }

    boolean isHeaderEnabled() {
        return headerEnabled;
    }

    boolean isFooterEnabled() {
        return footerEnabled;
    }

    /**
     * Called by ExcelPanel.setAdapter; a later setAdapter on another panel moves the link there.
     */
    void attach(ExcelPanel panel) {
        this.panel = panel;
    }
}

/*
 * Turns a subclass's group description into the flat row positions a RecyclerView asks for. Every
 * lookup walks the groups from the first and sums header, children and footer, so nothing is
 * cached and counts, view types and binds always follow the subclass's current data. A row's view
 * type is its layout resource id, which onCreateViewHolder inflates directly; onBindViewHolder
 * maps the position back to a group and child. After the data changes, call a refresh or notify
 * method.
 */
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * Base of the grouped list adapters. Subclasses describe groups: how many groups, the children in
 * a group, whether it has a header and a footer, the header, footer and child layouts, and bind
 * header, footer and children. The base lays the groups out one after another
 * (header, children, footer) as the positions of a RecyclerView and inflates each row's layout.
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * Row kinds used only inside the array from locate. They are never handed to RecyclerView as
     * view types.
     */
    private static final int HEADER = 0;
    private static final int CHILD = 1;
    private static final int FOOTER = 2;

    /** The context the rows are inflated with. */
    protected final Context mContext;

    public GroupedRecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Number of groups.
     */
    public abstract int getGroupCount();

    /**
     * Number of children in a group.
     */
    public abstract int getChildrenCount(int groupPosition);

    /**
     * Whether a group has a header.
     */
    public abstract boolean hasHeader(int groupPosition);

    /**
     * Whether a group has a footer.
     */
    public abstract boolean hasFooter(int groupPosition);

    /**
     * Header layout of a group.
     */
    public abstract int getHeaderLayout(int groupPosition);

    /**
     * Footer layout of a group.
     */
    public abstract int getFooterLayout(int groupPosition);

    /**
     * Child layout of a group.
     */
    public abstract int getChildLayout(int groupPosition);

    /**
     * Binds a group's header.
     */
    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    /**
     * Binds a group's footer.
     */
    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    /**
     * Binds a child of a group.
     */
    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    /**
     * Everything changed.
     */
    public void refresh() {
        // Rebinds every row and makes RecyclerView ask getItemCount again, so any change in groups
        // or children shows.
        notifyDataSetChanged();
    }

    /**
     * Another name of {@link #refresh()}.
     */
    public void refreshAll() {
        refresh();
    }

    /**
     * One child changed. A child that is not in the list refreshes everything.
     */
    public void refreshItem(int groupPosition, int childPosition) {
        // Out-of-range indexes give -1 here, so an unknown child falls back to a full refresh
        // instead of notifying the wrong row.
        int position = childAdapterPosition(groupPosition, childPosition);
        if (position < 0) {
            refresh();
        } else {
            notifyItemChanged(position);
        }
    }

    /**
     * A child was removed from a group's data (call it after removing). The rows after it are
     * bound again, so their positions are current.
     */
    public void notifyChildRemoved(int groupPosition, int childPosition) {
        // Uses > rather than >= because the child is already gone. Removing the last of three
        // children leaves a count of 2 with childPosition 2, which must still pass.
        if (groupPosition < 0 || groupPosition >= getGroupCount() || childPosition < 0 || childPosition > getChildrenCount(groupPosition)) {
            refresh();
            return;
        }
        // Rows before the removed one did not move, so the current counts give its old position.
        // For example, if group 0 has four rows and group 1 has no header, child 1 of group 1 is
        // at 4 + 0 + 1 = 5.
        int position = groupStart(groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition;
        notifyItemRemoved(position);
        // Every later row moves up by one, so each is rebound with its new indexes. getItemCount()
        // - position counts them from the removal point to the end.
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    @Override
    public int getItemCount() {
        // Recomputed on every call; with no groups the list is empty.
        int count = 0;
        int groups = getGroupCount();
        for (int group = 0; group < groups; group++) {
            count += groupSize(group);
        }
        return count;
    }

    /**
     * The layout of the row is its view type, so rows of one layout share recycled holders.
     */
    @Override
    public int getItemViewType(int position) {
        // place holds {group, kind, child}; the kind picks which subclass layout names the row.
        int[] place = locate(position);
        switch (place[1]) {
            case HEADER:
                return getHeaderLayout(place[0]);
            case FOOTER:
                return getFooterLayout(place[0]);
            default:
                return getChildLayout(place[0]);
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a layout resource id, because getItemViewType returns one, so it can be
        // inflated without a lookup table.
        View view = LayoutInflater.from(mContext).inflate(viewType, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        int[] place = locate(position);
        switch (place[1]) {
            case HEADER:
                onBindHeaderViewHolder(holder, place[0]);
                break;
            case FOOTER:
                onBindFooterViewHolder(holder, place[0]);
                break;
            default:
                // Only a child row has a real index in place[2]; headers and footers carry -1.
                onBindChildViewHolder(holder, place[0], place[2]);
                break;
        }
    }

    private int groupSize(int group) {
        // A group with no header, no footer and no children has size 0 and takes no positions.
        return (hasHeader(group) ? 1 : 0) + getChildrenCount(group) + (hasFooter(group) ? 1 : 0);
    }

    /**
     * Finds the row at a position: {group, HEADER/CHILD/FOOTER, child index}.
     */
    private int[] locate(int position) {
        int groups = getGroupCount();
        int start = 0;
        for (int group = 0; group < groups; group++) {
            // start is the first position of the current group. Say group 0 is a header, 2
            // children and a footer (size 4), and group 1 is 3 bare children. Position 3 gives
            // offset 3 in group 0, and child 2 is not below 2, so it is the footer. Position 5
            // gives offset 1 in group 1, which is child 1.
            int offset = position - start;
            int size = groupSize(group);
            if (offset < size) {
                boolean header = hasHeader(group);
                if (header && offset == 0) {
                    return new int[]{group, HEADER, -1};
                }
                int child = header ? offset - 1 : offset;
                if (child < getChildrenCount(group)) {
                    return new int[]{group, CHILD, child};
                }
                return new int[]{group, FOOTER, -1};
            }
            start += size;
        }
        // Reached only when position is at or past getItemCount().
        throw new IndexOutOfBoundsException("no row at position " + position);
    }

    /**
     * Position of a child in the whole list, or -1 when there is no such child.
     */
    private int childAdapterPosition(int groupPosition, int childPosition) {
        // Here the child must exist, so childPosition must be below the count, unlike in
        // notifyChildRemoved.
        if (groupPosition < 0 || groupPosition >= getGroupCount() || childPosition < 0 || childPosition >= getChildrenCount(groupPosition)) {
            return -1;
        }
        return groupStart(groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition;
    }

    /**
     * Position of a group's first row.
     */
    private int groupStart(int groupPosition) {
        // Adds the sizes of all earlier groups, so its cost grows with groupPosition.
        int position = 0;
        for (int group = 0; group < groupPosition; group++) {
            position += groupSize(group);
        }
        return position;
    }
}

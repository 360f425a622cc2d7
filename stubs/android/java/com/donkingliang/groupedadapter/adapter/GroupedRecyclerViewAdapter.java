// Stand-in for GroupedRecyclerViewAdapter (io.github.donkingliang:GroupedRecyclerViewAdapter 2.x),
// which no registry here serves: a RecyclerView adapter over groups, each laid out as an optional
// header, its children and an optional footer, with click listeners per part.
package com.donkingliang.groupedadapter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.donkingliang.groupedadapter.holder.BaseViewHolder;

public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 0x7f0a0001;
    public static final int TYPE_FOOTER = 0x7f0a0002;
    public static final int TYPE_CHILD = 0x7f0a0003;

    private OnHeaderClickListener mOnHeaderClickListener;
    private OnFooterClickListener mOnFooterClickListener;
    private OnChildClickListener mOnChildClickListener;

    protected Context mContext;
    private int mTempPosition;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    public int getHeaderViewType(int groupPosition) {
        return TYPE_HEADER;
    }

    public int getFooterViewType(int groupPosition) {
        return TYPE_FOOTER;
    }

    public int getChildViewType(int groupPosition, int childPosition) {
        return TYPE_CHILD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int type = judgeType(mTempPosition);
        int layoutId;
        if (type == TYPE_HEADER) {
            layoutId = getHeaderLayout(viewType);
        } else if (type == TYPE_FOOTER) {
            layoutId = getFooterLayout(viewType);
        } else {
            layoutId = getChildLayout(viewType);
        }
        View view = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        return new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final BaseViewHolder viewHolder = (BaseViewHolder) holder;
        int type = judgeType(position);
        final int groupPosition = getGroupPositionForPosition(position);
        if (type == TYPE_HEADER) {
            viewHolder.itemView.setOnClickListener(mOnHeaderClickListener == null ? null : v -> {
                int gp = getGroupPositionForPosition(viewHolder.getAdapterPosition());
                if (mOnHeaderClickListener != null && gp >= 0) {
                    mOnHeaderClickListener.onHeaderClick(this, viewHolder, gp);
                }
            });
            onBindHeaderViewHolder(viewHolder, groupPosition);
        } else if (type == TYPE_FOOTER) {
            viewHolder.itemView.setOnClickListener(mOnFooterClickListener == null ? null : v -> {
                int gp = getGroupPositionForPosition(viewHolder.getAdapterPosition());
                if (mOnFooterClickListener != null && gp >= 0) {
                    mOnFooterClickListener.onFooterClick(this, viewHolder, gp);
                }
            });
            onBindFooterViewHolder(viewHolder, groupPosition);
        } else {
            int childPosition = getChildPositionForPosition(groupPosition, position);
            viewHolder.itemView.setOnClickListener(mOnChildClickListener == null ? null : v -> {
                int pos = viewHolder.getAdapterPosition();
                int gp = getGroupPositionForPosition(pos);
                int cp = getChildPositionForPosition(gp, pos);
                if (mOnChildClickListener != null && gp >= 0 && cp >= 0) {
                    mOnChildClickListener.onChildClick(this, viewHolder, gp, cp);
                }
            });
            onBindChildViewHolder(viewHolder, groupPosition, childPosition);
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += countGroupItem(i);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        mTempPosition = position;
        int groupPosition = getGroupPositionForPosition(position);
        int type = judgeType(position);
        if (type == TYPE_HEADER) {
            return getHeaderViewType(groupPosition);
        } else if (type == TYPE_FOOTER) {
            return getFooterViewType(groupPosition);
        } else {
            return getChildViewType(groupPosition, getChildPositionForPosition(groupPosition, position));
        }
    }

    /** Rows of one group: header + children + footer. */
    public int countGroupItem(int groupPosition) {
        int count = 0;
        if (groupPosition >= 0 && groupPosition < getGroupCount()) {
            if (hasHeader(groupPosition)) {
                count++;
            }
            count += getChildrenCount(groupPosition);
            if (hasFooter(groupPosition)) {
                count++;
            }
        }
        return count;
    }

    /** TYPE_HEADER, TYPE_FOOTER or TYPE_CHILD for an adapter position. */
    public int judgeType(int position) {
        int itemCount = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            if (hasHeader(i)) {
                itemCount++;
                if (position < itemCount) {
                    return TYPE_HEADER;
                }
            }
            itemCount += getChildrenCount(i);
            if (position < itemCount) {
                return TYPE_CHILD;
            }
            if (hasFooter(i)) {
                itemCount++;
                if (position < itemCount) {
                    return TYPE_FOOTER;
                }
            }
        }
        throw new IndexOutOfBoundsException("can't determine the item type of the position."
                + "position = " + position + ",item count = " + getItemCount());
    }

    public int getGroupPositionForPosition(int position) {
        int count = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            count += countGroupItem(i);
            if (position < count) {
                return i;
            }
        }
        return -1;
    }

    public int getChildPositionForPosition(int groupPosition, int position) {
        if (groupPosition >= 0 && groupPosition < getGroupCount()) {
            int itemCount = countGroupRangeItem(0, groupPosition + 1);
            int groupCount = countGroupItem(groupPosition);
            int p = groupCount - (itemCount - position);
            if (hasHeader(groupPosition)) {
                p--;
            }
            if (p >= 0 && p < getChildrenCount(groupPosition)) {
                return p;
            }
        }
        return -1;
    }

    /** Adapter position of a group's first row. */
    public int getPositionForGroupHeader(int groupPosition) {
        return countGroupRangeItem(0, groupPosition);
    }

    public int getPositionForChild(int groupPosition, int childPosition) {
        return countGroupRangeItem(0, groupPosition) + (hasHeader(groupPosition) ? 1 : 0) + childPosition;
    }

    public int countGroupRangeItem(int start, int count) {
        int size = 0;
        int end = Math.min(start + count, getGroupCount());
        for (int i = start; i < end; i++) {
            size += countGroupItem(i);
        }
        return size;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyGroupChanged(int groupPosition) {
        int index = getPositionForGroupHeader(groupPosition);
        int itemCount = countGroupItem(groupPosition);
        if (index >= 0 && itemCount > 0) {
            notifyItemRangeChanged(index, itemCount);
        }
    }

    /** The group's children were added (the data already holds them). */
    public void notifyChildrenInserted(int groupPosition) {
        if (groupPosition < getGroupCount()) {
            int index = getPositionForChild(groupPosition, 0);
            int itemCount = getChildrenCount(groupPosition);
            if (itemCount > 0) {
                notifyItemRangeInserted(index, itemCount);
            }
        }
    }

    /**
     * The group's children were taken away. Call it once the data reports them gone; the adapter
     * then refreshes the rows after the group's header.
     */
    public void notifyChildrenRemoved(int groupPosition) {
        if (groupPosition < getGroupCount()) {
            notifyDataSetChanged();
        }
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        mOnFooterClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnFooterClickListener {
        void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}

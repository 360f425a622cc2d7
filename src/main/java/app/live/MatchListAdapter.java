/*
 * Shows a two-level list where each group has a text header and a list of SquareImMatchDto
 * children, each drawn as a rounded avatar with a nickname and a date line. The adapter keeps its
 * own expand flag on each ExpandableGroupEntity, and getChildrenCount reports zero children for a
 * collapsed group, so a group's rows show or hide when that flag flips and the view is told to
 * refresh. Data comes in through setItems, which replaces the whole list, or appendGroups, which
 * adds paged batches. Every group has a header and no group has a footer.
 */
package app.live;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.velmenia.live.R;
import com.velmenia.live.core.utils.StaticMethodKt;
import com.velmenia.live.data.been.message.ExpandableGroupEntity;
import com.velmenia.live.data.been.square.SquareImMatchDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;

/**
 * Groups backing the adapter. setItems can swap this reference, and appendGroups changes the list
 * in place.
 */
public class MatchListAdapter extends GroupedRecyclerViewAdapter {
    public List<ExpandableGroupEntity> items = new ArrayList<>();

    public MatchListAdapter(Context context) {
        super(context);
    }

    public List<ExpandableGroupEntity> getData() {
        return this.items;
    }

    /**
     * Expands without animation, so the whole list is redrawn.
     */
    public void expand(int groupPosition) {
        expandGroup(groupPosition, false);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A collapsed group reports no children, which is how collapsing hides its rows.
        if (!isExpanded(groupPosition)) {
            return 0;
        }
        List<SquareImMatchDto> children = this.items.get(groupPosition).getChildren();
        if (children != null) {
            return children.size();
        }
        return 0;
    }

    public boolean isExpanded(int groupPosition) {
        return this.items.get(groupPosition).isExpand();
    }

    /**
     * Joins a new page onto the current groups, merging a group that the page boundary split in
     * two. Both lists must be non-empty, because index 0 and size()-1 are read directly. For
     * example, if the current list ends with header "Today" holding [a, b] and the batch starts
     * with "Today" holding [c], the old children are put in front of the new ones to give [a, b,
     * c], and the old trailing group is dropped so only one "Today" group remains.
     */
    public void appendGroups(List<ExpandableGroupEntity> list) {
        if (list.get(0).getHeader().equals(this.items.get(this.items.size() - 1).getHeader())) {
            // 追加的批次的第一个表头，和之前数据的最后一个表头相同。合并相同的表头
            List<SquareImMatchDto> children = list.get(0).getChildren();
            // Inserts at index 0 so the older children keep their place ahead of the new ones.
            children.addAll(0, this.items.get(this.items.size() - 1).getChildren());
            this.items.remove(this.items.size() - 1);
        }
        this.items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Collapses without animation, so the whole list is redrawn.
     */
    public void collapse(int groupPosition) {
        collapseGroup(groupPosition, false);
    }

    @Override
    public int getGroupCount() {
        // Guards against setItems having been passed null.
        List<ExpandableGroupEntity> groups = this.items;
        if (groups == null) {
            return 0;
        }
        return groups.size();
    }

    public void setItems(List<ExpandableGroupEntity> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_matchlist_title;
    }

    @Override
    public int getFooterLayout(int viewType) {
        // Never inflated, because hasFooter always returns false.
        return 0;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_matchlist_img;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.txt_matchlist_name, this.items.get(groupPosition).getHeader());
    }

    /**
     * The flag is set before notifying so that getChildrenCount already returns the new size when
     * the view asks. With animate true, only the inserted child rows are announced; otherwise the
     * whole list is refreshed.
     */
    public void expandGroup(int groupPosition, boolean animate) {
        this.items.get(groupPosition).setExpand(true);
        if (animate) {
            notifyChildrenInserted(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
        List<SquareImMatchDto> children = this.items.get(groupPosition).getChildren();
        // Fails at once with a NullPointerException if the group has no child list.
        SquareImMatchDto squareImMatchDto = Objects.requireNonNull(children).get(childPosition);

        // 头像处理
        ImageView imageView = (ImageView) holder.get(R.id.imageView_matchlist_head);
        // Corner radius is 10dp converted to pixels. The placeholder colour shows until the bitmap
        // loads.
        RoundedCorners roundedCornersTransform = new RoundedCorners(StaticMethodKt.dp2px(10));
        RequestOptions options = new RequestOptions().placeholder(R.color.colorB58D56).transform(roundedCornersTransform);
        RequestBuilder<Bitmap> builder = Glide.with(this.mContext).asBitmap();
        builder.load(squareImMatchDto.getProfilePicture());
        builder.apply(options).into(imageView);

        // 设置昵称、日期
        ((TextView) holder.get(R.id.txt_matchlist_nickname)).setText(squareImMatchDto.getNickName());
        ((TextView) holder.get(R.id.txt_matchlist_date)).setText(squareImMatchDto.getOtherMsg());
    }

    @Override
    public boolean hasFooter(int groupPosition) {
        return false;
    }

    /**
     * Mirrors expandGroup: the flag is cleared first, then either the removed children are
     * announced or the whole list is refreshed.
     */
    public void collapseGroup(int groupPosition, boolean animate) {
        this.items.get(groupPosition).setExpand(false);
        if (animate) {
            notifyChildrenRemoved(groupPosition);
        } else {
            notifyDataChanged();
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
    }
}

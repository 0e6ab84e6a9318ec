/*
 * Flattens groups and their children into one row list, computed from scratch on every call.
 * getItemCount and resolvePosition walk the groups in order through getGroupCount and
 * getGroupItem, counting a group's children only while it is expanded. The only state the adapter
 * keeps is the set of folded groups, which onGroupClick changes before notifying the matching row
 * insertions or removals. Binding dispatches to the subclass's group or child methods by resolved
 * position. Each click handler looks its row up again from the holder's current adapter position.
 */
package com.lorvidor.android.keyboard.view.expandable;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * A RecyclerView adapter over groups that each hold children. The list shows every group row,
 * and under an expanded group its child rows. Groups start expanded; a tap on an expandable group
 * folds or unfolds it unless the listener intercepts it.
 *
 * @param <GroupBean> a group
 * @param <ChildBean> a child of a group
 * @param <GroupVH>   the holder of a group row
 * @param <ChildVH>   the holder of a child row
 */
public abstract class BaseExpandableRecyclerViewAdapter<GroupBean extends BaseExpandableRecyclerViewAdapter.BaseGroupBean<ChildBean>,
        ChildBean,
        GroupVH extends BaseExpandableRecyclerViewAdapter.BaseGroupViewHolder,
        ChildVH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of group rows.
     */
    public static final int TYPE_GROUP = 1 << 28;
    /**
     * View type of child rows.
     */
    public static final int TYPE_CHILD = 1 << 27;

    /**
     * Groups the user has folded. Everything else that can expand is shown expanded.
     */
    private final Set<GroupBean> mFoldedGroups = new HashSet<>();
    private ExpandableRecyclerViewOnClickListener<GroupBean, ChildBean> mListener;

    public abstract int getGroupCount();

    public abstract GroupBean getGroupItem(int groupIndex);

    public abstract GroupVH onCreateGroupViewHolder(ViewGroup parent, int groupViewType);

    public abstract void onBindGroupViewHolder(GroupVH holder, GroupBean groupBean, boolean isExpand);

    public abstract ChildVH onCreateChildViewHolder(ViewGroup parent, int childViewType);

    /**
     * @param positionInfo {group index, child index within the group}
     */
    public abstract void onBindChildViewHolder(ChildVH holder, GroupBean groupBean, ChildBean childBean, int[] positionInfo);

    public void setListener(ExpandableRecyclerViewOnClickListener<GroupBean, ChildBean> listener) {
        mListener = listener;
    }

    private boolean isExpanded(GroupBean groupBean) {
        // A non-expandable group is never expanded, whatever the set holds.
        return groupBean.isExpandable() && !mFoldedGroups.contains(groupBean);
    }

    /**
     * Children shown under a group: all of them when it is expanded, none otherwise.
     */
    private int getShownChildCount(GroupBean groupBean) {
        return isExpanded(groupBean) ? groupBean.getChildCount() : 0;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Each group adds its own row plus its shown children. Group A expanded with 2 children
        // and group B folded with 3 give 3 + 1 = 4 rows.
        for (int i = 0; i < getGroupCount(); i++) {
            count += 1 + getShownChildCount(getGroupItem(i));
        }
        return count;
    }

    /**
     * Finds what the row at adapterPosition shows.
     *
     * @return {group index, child index}, the child index being -1 for the group row itself
     */
    private int[] resolvePosition(int adapterPosition) {
        // start is the row of group i. In the example above, position 2 is past A's row 0 and
        // within 0 + 2, so it gives {0, 1}. Position 3 equals B's start and gives {1, -1}.
        int start = 0;
        for (int i = 0; i < getGroupCount(); i++) {
            if (adapterPosition == start) {
                return new int[]{i, -1};
            }
            int childCount = getShownChildCount(getGroupItem(i));
            if (adapterPosition <= start + childCount) {
                return new int[]{i, adapterPosition - start - 1};
            }
            start += 1 + childCount;
        }
        // Positions at or past getItemCount() reach here.
        throw new IndexOutOfBoundsException("No row at " + adapterPosition);
    }

    @Override
    public int getItemViewType(int position) {
        return resolvePosition(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only TYPE_GROUP goes to the group factory; any other type, including TYPE_CHILD, makes a
        // child holder.
        if (viewType == TYPE_GROUP) {
            return onCreateGroupViewHolder(parent, viewType);
        }
        return onCreateChildViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int[] positionInfo = resolvePosition(position);
        final GroupBean groupBean = getGroupItem(positionInfo[0]);
        if (positionInfo[1] < 0) {
            onBindGroupViewHolder((GroupVH) holder, groupBean, isExpanded(groupBean));
            // Listeners are set again on every bind and read the holder's current position, since
            // the bound position goes stale once rows above are inserted or removed.
            holder.itemView.setOnClickListener(v -> onGroupClick((GroupVH) holder));
            holder.itemView.setOnLongClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();
                // Returning false leaves the long click unhandled, so it is not treated as
                // consumed.
                if (mListener == null || adapterPosition == RecyclerView.NO_POSITION) {
                    return false;
                }
                return mListener.onGroupLongClicked(getGroupItem(resolvePosition(adapterPosition)[0]));
            });
        } else {
            final ChildBean childBean = groupBean.getChildAt(positionInfo[1]);
            onBindChildViewHolder((ChildVH) holder, groupBean, childBean, positionInfo);
            holder.itemView.setOnClickListener(v -> {
                int adapterPosition = holder.getAdapterPosition();
                // NO_POSITION means the row is being removed or is not yet laid out, so the click
                // is dropped.
                if (mListener == null || adapterPosition == RecyclerView.NO_POSITION) {
                    return;
                }
                int[] info = resolvePosition(adapterPosition);
                GroupBean group = getGroupItem(info[0]);
                mListener.onChildClicked(group, group.getChildAt(info[1]));
            });
        }
    }

    private void onGroupClick(GroupVH holder) {
        int adapterPosition = holder.getAdapterPosition();
        if (adapterPosition == RecyclerView.NO_POSITION) {
            return;
        }
        GroupBean groupBean = getGroupItem(resolvePosition(adapterPosition)[0]);
        boolean expanded = isExpanded(groupBean);
        // The listener is asked with the state the tap would bring. Returning true leaves the
        // group and its rows as they are.
        if (groupBean.isExpandable()
                && (mListener == null || !mListener.onInterceptGroupExpandEvent(groupBean, !expanded))) {
            int childCount = groupBean.getChildCount();
            if (expanded) {
                // The set is updated before notifying, so getItemCount already matches the new
                // rows when RecyclerView asks. The child rows sit right after the group row, hence
                // adapterPosition + 1 for childCount rows.
                mFoldedGroups.add(groupBean);
                notifyItemRangeRemoved(adapterPosition + 1, childCount);
            } else {
                mFoldedGroups.remove(groupBean);
                notifyItemRangeInserted(adapterPosition + 1, childCount);
            }
            // The group row itself is not rebound, so its holder is told directly to update its
            // look.
            holder.onExpandStatusChanged(this, !expanded);
        }
        // Called on every tap, whether or not the group folded.
        if (mListener != null) {
            mListener.onGroupClicked(groupBean);
        }
    }

    /**
     * A group of the list.
     */
    public interface BaseGroupBean<ChildBean> {
        int getChildCount();

        ChildBean getChildAt(int childIndex);

        /**
         * Whether the group can unfold to show its children.
         */
        boolean isExpandable();
    }

    /**
     * Holder of a group row, told when its group folds or unfolds.
     */
    public abstract static class BaseGroupViewHolder extends RecyclerView.ViewHolder {

        public BaseGroupViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * isExpanding is the new state: true when the group has just unfolded.
         */
        protected abstract void onExpandStatusChanged(RecyclerView.Adapter relativeAdapter, boolean isExpanding);
    }

    public interface ExpandableRecyclerViewOnClickListener<GroupBean, ChildBean> {

        /**
         * @return true if the long click was handled
         */
        boolean onGroupLongClicked(GroupBean groupItem);

        /**
         * Asked before an expandable group folds or unfolds on a tap.
         *
         * @param isExpand true if the tap would unfold it
         * @return true to keep the group as it is
         */
        boolean onInterceptGroupExpandEvent(GroupBean groupItem, boolean isExpand);

        void onGroupClicked(GroupBean groupItem);

        void onChildClicked(GroupBean groupItem, ChildBean childItem);
    }
}

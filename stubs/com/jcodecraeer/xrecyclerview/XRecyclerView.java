// Stand-in for XRecyclerView: a RecyclerView that shows the adapter's rows followed by an optional
// footer view. When the list comes to rest at its end while loading more is enabled, it calls
// LoadingListener.onLoadMore once, until loadMoreComplete(); the footer callback is told both.
// It has no pull-to-refresh header. In a grid, the footer and the rows of the full-row view types
// (the theme store's 1, 2, 3 and 5) take a whole row.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class XRecyclerView extends RecyclerView {
    /** The footer's view type; the adapter's own types must differ from it. */
    private static final int TYPE_FOOTER = 10001;
    /** View types that fill a whole row of a grid: slides, section title, newest row, ad row. */
    private static final int[] FULL_ROW_TYPES = {1, 2, 3, 5};

    private boolean mLoadingMoreEnabled = true;
    private boolean mLoadingData;
    /**
     * Null until setFootView, so there is no footer row without one; the library starts with its
     * own loading footer.
     */
    private View mFootView;
    /**
     * Only onLoadingMore and onLoadMoreComplete are called here; the library also calls
     * onSetNoMore from its setNoMore.
     */
    private CustomFooterViewCallBack mFooterViewCallBack;
    private LoadingListener mLoadingListener;
    private WrapAdapter mWrapAdapter;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This stand-in has no refresh header: there is no pull refresh to turn on or off, and
     * onRefresh is never called.
     */
    public void setPullRefreshEnabled(boolean enabled) {
    }

    /**
     * Also adds or removes the footer row at the end of the list.
     */
    public void setLoadingMoreEnabled(boolean enabled) {
        if (mLoadingMoreEnabled == enabled) {
            return;
        }
        mLoadingMoreEnabled = enabled;
        if (mWrapAdapter != null && mFootView != null) {
            int footerPosition = mWrapAdapter.mAdapter.getItemCount();
            if (enabled) {
                mWrapAdapter.notifyItemInserted(footerPosition);
            } else {
                mWrapAdapter.notifyItemRemoved(footerPosition);
            }
        }
    }

    public void setFootView(View view, CustomFooterViewCallBack footerViewCallBack) {
        mFootView = view;
        mFooterViewCallBack = footerViewCallBack;
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void loadMoreComplete() {
        mLoadingData = false;
        if (mFootView != null && mFooterViewCallBack != null) {
            mFooterViewCallBack.onLoadMoreComplete(mFootView);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || mLoadingData || !mLoadingMoreEnabled
                || mWrapAdapter == null || mWrapAdapter.mAdapter.getItemCount() == 0) {
            return;
        }
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return;
        }
        int lastPosition = getChildAdapterPosition(layoutManager.getChildAt(layoutManager.getChildCount() - 1));
        if (lastPosition >= mWrapAdapter.getItemCount() - 1) {
            mLoadingData = true;
            if (mFootView != null && mFooterViewCallBack != null) {
                mFooterViewCallBack.onLoadingMore(mFootView);
            }
            mLoadingListener.onLoadMore();
        }
    }

    private boolean hasFooter() {
        return mFootView != null && mLoadingMoreEnabled;
    }

    private static boolean isFullRowType(int viewType) {
        for (int type : FULL_ROW_TYPES) {
            if (type == viewType) {
                return true;
            }
        }
        return false;
    }

    /**
     * The given adapter's rows at their own positions, then the footer row.
     */
    @SuppressWarnings("unchecked")
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter mAdapter;

        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
            setHasStableIds(adapter.hasStableIds());
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    for (int i = 0; i < itemCount; i++) {
                        notifyItemMoved(fromPosition + i, toPosition + i);
                    }
                }
            });
        }

        private boolean isFooter(int position) {
            return hasFooter() && position == mAdapter.getItemCount();
        }

        @Override
        public int getItemCount() {
            return mAdapter.getItemCount() + (hasFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : mAdapter.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isFooter(position) ? NO_ID : mAdapter.getItemId(position);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) {
                if (mFootView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) mFootView.getParent()).removeView(mFootView);
                }
                mFootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                return new ViewHolder(mFootView) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (!isFooter(position)) {
                mAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (!isFooter(position)) {
                mAdapter.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public void onViewRecycled(ViewHolder holder) {
            if (holder.getItemViewType() != TYPE_FOOTER) {
                mAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (holder.getItemViewType() != TYPE_FOOTER) {
                mAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (holder.getItemViewType() != TYPE_FOOTER) {
                mAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            mAdapter.onAttachedToRecyclerView(recyclerView);
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                final GridLayoutManager.SpanSizeLookup ownLookup = grid.getSpanSizeLookup();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        if (isFooter(position) || isFullRowType(getItemViewType(position))) {
                            return grid.getSpanCount();
                        }
                        return ownLookup.getSpanSize(position);
                    }
                });
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            mAdapter.onDetachedFromRecyclerView(recyclerView);
        }
    }
}

// Stand-in for XRecyclerView's CustomFooterViewCallBack: told when the footer view given to
// XRecyclerView.setFootView should show loading and when loading is over.
package com.jcodecraeer.xrecyclerview;

import android.view.View;

public interface CustomFooterViewCallBack {
    void onLoadingMore(View yourFooterView);

    void onLoadMoreComplete(View yourFooterView);

    void onSetNoMore(View yourFooterView, boolean noMore);
}

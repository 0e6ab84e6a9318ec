/*
 * Callback for store cards, given the clicked view, its list position and the card's
 * ThemeDataItemVo.
 */
package com.lorvidor.android.keyboard.listener;

import android.view.View;

import com.lorvidor.android.keyboard.ui.theme.ThemeDataItemVo;

/**
 * A click on a store theme / emoji card; isDownload is true when the download icon was tapped.
 */
public interface OnItemClickListener {

    void onItemClick(View view, int position, ThemeDataItemVo vo, boolean isDownload);
}

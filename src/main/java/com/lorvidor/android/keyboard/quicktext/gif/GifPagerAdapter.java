/*
 * Builds one ViewPager page of GIF results per title in quickTextList, using the entry at the same
 * position in searchList as its query. instantiateItem inflates a page once, wires its grid, retry
 * button and hint colour, starts requestData, and caches the view in views[position]. destroyItem
 * only detaches the view, so returning to a page reuses it without a new request. requestData
 * picks each page's source (saved history, the GIPHY trending feed or a GIPHY search) and, when
 * results arrive, sets a new GifRecyclerAdapter on the page's RecyclerView.
 */
package com.lorvidor.android.keyboard.quicktext.gif;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.GPHApi;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.addons.theme.SettingPalettesViewParam;
import com.lorvidor.android.keyboard.listener.PauseOnFling;

import java.util.List;

public class GifPagerAdapter extends PagerAdapter {
  private Context context;
  private LayoutInflater mLayoutInflater;
  private List<String> quickTextList;
  private GPHApi client;
  private LatinIME mLatinIme;
  /**
   * Holds inflated pages indexed by position and is sized from quickTextList in the constructor.
   * searchList needs at least that many entries, or searchList.get fails in instantiateItem.
   */
  private View[] views;
  private List<String> searchList;
  private GifHistoryRecords records;
  private RequestManager glide;
  private SettingPalettesViewParam settingPalettesViewParam;

  public GifPagerAdapter(Context context, GPHApi client, List<String> quickTextList, List<String> searchList,
                         LatinIME latinIme, GifHistoryRecords records,
                         SettingPalettesViewParam settingPalettesViewParam) {
    this.quickTextList = quickTextList;
    this.context = context;
    this.mLatinIme = latinIme;
    this.client = client;
    this.records = records;
    this.searchList = searchList;
    this.settingPalettesViewParam = settingPalettesViewParam;
    views = new View[quickTextList.size()];
    mLayoutInflater = LayoutInflater.from(context);
    this.glide = Glide.with(context);
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Identity comparison works because instantiateItem returns the page view itself as the key
    // object.
    return view == object;
  }


  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View view = views[position];
    if (null == view) {
      view = mLayoutInflater.inflate(R.layout.quick_text_gif_item, container, false);

      String search = searchList.get(position);

      // get a reference to recyclerView
      RecyclerView recyclerView = view.findViewById(R.id.flow_recycler_view);
      ProgressBar progressView = view.findViewById(R.id.loading_progress);
      Button reloadButton = view.findViewById(R.id.retry);
      LinearLayout llFailed = view.findViewById(R.id.ll_failed);
      TextView tvHint = view.findViewById(R.id.tv_hint);
      tvHint.setTextColor(settingPalettesViewParam.contentColor);
      // Retry reruns the request for this page's query against the same views, which shows the
      // spinner again and hides the failure layout.
      reloadButton.setOnClickListener(v-> requestData( search, recyclerView, progressView, llFailed));
      // vertical staggered layout
      StaggeredGridLayoutManager staggeredGridLayoutManager =
        new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
      // Lays items out in two columns that scroll vertically, with staggered item heights.
      recyclerView.setLayoutManager(staggeredGridLayoutManager);
      recyclerView.addOnScrollListener(new PauseOnFling(glide));
      requestData( search, recyclerView, progressView,llFailed);
      // Caching the view here is what stops a refetch when the pager later asks for this position
      // again.
      views[position] = view;
    }
    // Runs for cached and new views alike, since destroyItem removed the view from the container.
    container.addView(view);
    return view;
  }

  private  void requestData( String search, RecyclerView recyclerView,
                            ProgressBar progressView, LinearLayout failedLayout){
    progressView.setVisibility(View.VISIBLE);
    failedLayout.setVisibility(View.GONE);
    // The history page is matched by exact equality against the localized recent-record string. It
    // makes no network call, and its adapter gets null data plus the history records.
    if(search .equals(context.getString(R.string.melons_recent_record))){
      progressView.setVisibility(View.GONE);
      GifRecyclerAdapter gifRecyclerAdapter = new GifRecyclerAdapter(
              context,
              null,
              mLatinIme,
              mLatinIme.getCurrentInputEditorInfo(),records,settingPalettesViewParam,glide);
      recyclerView.setAdapter(gifRecyclerAdapter);
    }else if(search.equalsIgnoreCase("Trending")){
      // The match ignores case, so "trending" also takes this branch. 60 is passed as the result
      // limit, the same as in the search branch.
      client.trending(MediaType.gif,  60, null,null,
              (response, t) -> {
                // A null response and a response with null data both show the failure layout. The
                // throwable t is never inspected.
                if(response==null){
                  failedLayout.setVisibility(View.VISIBLE);
                  progressView.setVisibility(View.GONE);
                }else if(null != response.getData()){
                  failedLayout.setVisibility(View.GONE);
                  progressView.setVisibility(View.GONE);
                  // Each successful response builds a fresh adapter that replaces the previous
                  // one, so a retry after a success drops the earlier results.
                  GifRecyclerAdapter gifRecyclerAdapter = new GifRecyclerAdapter(
                          context,
                          response.getData(),
                          mLatinIme,
                          mLatinIme.getCurrentInputEditorInfo(),records,settingPalettesViewParam,glide);
                  recyclerView.setAdapter(gifRecyclerAdapter);
                }else {
                  failedLayout.setVisibility(View.VISIBLE);
                  progressView.setVisibility(View.GONE);
                }
              }).isDone();
    }else {
      // Any other term is sent as a GIPHY search query, and the callback handles the result
      // exactly as the trending branch does.
      client.search(search, MediaType.gif, 60, null,null, null,
              (response, t) -> {
                if(response==null){
                  failedLayout.setVisibility(View.VISIBLE);
                  progressView.setVisibility(View.GONE);
                }else if(null != response.getData()){
                  failedLayout.setVisibility(View.GONE);
                  progressView.setVisibility(View.GONE);
                  GifRecyclerAdapter gifRecyclerAdapter = new GifRecyclerAdapter(
                          context,
                          response.getData(),
                          mLatinIme,
                          mLatinIme.getCurrentInputEditorInfo(),records,settingPalettesViewParam,glide);
                  recyclerView.setAdapter(gifRecyclerAdapter);
                }else {
                  failedLayout.setVisibility(View.VISIBLE);
                  progressView.setVisibility(View.GONE);
                }
              }).isDone();
    }
  }

  @Override
  public CharSequence getPageTitle(int position) {
    // Titles come from quickTextList and queries from searchList, and the two are paired only by
    // position.
    return quickTextList.get(position);
  }


  @Override
  public int getCount() {
    return quickTextList.size();
  }


  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // Detaches the view but leaves views[position] set, so the page is kept for reuse.
    container.removeView((View) object);
  }

  /**
   * Empties the title list and drops every cached page, after which getCount reports 0. This needs
   * quickTextList to be a list that supports clear.
   */
  public void destroyData() {
    quickTextList.clear();
    for (int i = 0; i < views.length; i++) {
      views[i] = null;
    }
  }
}

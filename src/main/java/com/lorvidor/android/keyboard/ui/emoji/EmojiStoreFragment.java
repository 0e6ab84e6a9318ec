/*
 * Shows the emoji theme store as a two-column grid read from a cached JSON list. Tapping an item
 * opens a preview dialog, applies an installed package as the emoji theme, or starts a download.
 * onViewCreated must run initView, then initRecyclerView, then handleJsonData, because
 * handleJsonData writes into emojiAdapter and recyclerView. dataSum counts the entries loaded so
 * far and is the offset passed to loadNewDataFromService on load-more. The hosting activity must
 * implement OnActivityChangeListener, since it is cast to that type and called to hide the
 * keyboard and the floating button.
 */
package com.lorvidor.android.keyboard.ui.emoji;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.jcodecraeer.xrecyclerview.CustomFooterViewCallBack;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.DownloadButtonListener;
import com.lorvidor.android.keyboard.listener.HidingScrollListener;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnItemClickListener;
import com.lorvidor.android.keyboard.listener.PauseOnFling;
import com.lorvidor.android.keyboard.ui.BaseFragment;
import com.lorvidor.android.keyboard.ui.theme.ThemeCategory;
import com.lorvidor.android.keyboard.ui.theme.ThemeDataItemVo;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.CacheFileUtil;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * QuickText存储管理
 */

public class EmojiStoreFragment extends BaseFragment implements CustomFooterViewCallBack, OnItemClickListener {
    private static final String TAG = "EmojiStoreFragment";

    private XRecyclerView recyclerView;
    private EmojiAdapter emojiAdapter; // 展示emoji的adapter
    private OnActivityChangeListener listener; //点击item显示划出前的listener

    /**
     * Set to the first batch's length by handleJsonData with sum 0, and increased by each later
     * batch.
     */
    private int dataSum = 0; // emoji store 页面已经拿到数据的总项
    private Handler handler = new Handler();


    // 点击Dialog，显示apply或者开始下载功能
    private DownloadButtonListener clickListener = (packageName, isApply) -> {
        // Used as the preview dialog's callback, given to DialogUtils.showDialog together with the
        // package name in onItemClick.
        if (isApply) {
            applyTheme(packageName);
            AnalysisHelper.onEvent(getActivity(), "EmojiDetailApply");
        } else {
            downloadTheme(packageName);
            AnalysisHelper.onEvent(getActivity(), "EmojiDetailDownload");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.melons_fragment_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast throws ClassCastException if the host activity does not implement
        // OnActivityChangeListener.
        listener = (OnActivityChangeListener) getActivity();

        initView(view);

        initRecyclerView();
        // The cached list is handled with sum 0, so it replaces the adapter contents and resets
        // dataSum.
        handleJsonData(CacheFileUtil.readJson(KiwiApplication.getContext(), "main_emoji_list_cache_file_name", true), 0);
        // With an offset of 0 this only closes the recycler's load-more state.
        loadNewDataFromService(0);
        AnalysisHelper.onEvent(getActivity(), "PageViewThemeStore");

    }

    private void initView(View contentView) {
        recyclerView = contentView.findViewById(R.id.recycler_view);
    }

    private void initRecyclerView() {
        // One fragment-scoped RequestManager is shared by the fling scroll listener and the
        // adapter, so both act on the same image requests.
        RequestManager glide = Glide.with(this);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.addOnScrollListener(new PauseOnFling(glide));
        recyclerView.setLayoutManager(layoutManager);
        // Load-more starts disabled. handleJsonData turns it on only when a batch holds 50 or more
        // entries.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        emojiAdapter = new EmojiAdapter(getActivity(), glide);
        emojiAdapter.setOnItemClickListener(this);
        recyclerView.addItemDecoration(new RecyclerViewUtil.HeaderSpacesItemDecoration(ScreenUtil.dip2px(getActivity(), 4)));
        // The footer is inflated without a parent. This fragment, as the CustomFooterViewCallBack,
        // shows and hides it.
        View footView = LayoutInflater.from(getActivity()).inflate(R.layout.main_recyvler_footer_view, null);
        recyclerView.setFootView(footView, this);

        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // The count of entries already held is the offset for the next batch.
                loadNewDataFromService(dataSum);
                AnalysisHelper.onEvent(getActivity(), "ThemeStoreLoadMore");
            }
        });

        recyclerView.setAdapter(emojiAdapter);

        // hidescroller 隐藏键盘
        recyclerView.addOnScrollListener(
                new HidingScrollListener() {
                    @Override
                    public void onHideKeyboard() {
                        // Scrolling the grid hides the keyboard and the floating button through
                        // the host activity.
                        listener.hideKeyboard();
                        listener.hideFloatButton();
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void loadNewDataFromService(int sum) {
        // The bundled list is the only source, so a load-more ends at once.
        recyclerView.loadMoreComplete();
    }

    @Override
    public void onLoadingMore(View yourFooterView) {
        // The footer is visible while a load-more is running, and onLoadMoreComplete makes it
        // invisible but still in the layout.
        yourFooterView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadMoreComplete(View yourFooterView) {
        yourFooterView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSetNoMore(View yourFooterView, boolean noMore) {
    }

    @Override
    public void onItemClick(View view, int position, ThemeDataItemVo themeDataItemVo,
                            boolean downloadIconClicked) {
        // Taps on the download icon, and taps on entries without preview images, apply the theme
        // when its package is installed and download it otherwise. Any other tap opens the preview
        // dialog. For example, a card tap on an entry with empty preview_image_urls behaves
        // exactly like a download-icon tap.
        String[] previewImageUrls = themeDataItemVo.getPreview_image_urls();
        if (downloadIconClicked || previewImageUrls == null || previewImageUrls.length == 0) {
            if (Utils.isApkInstalled(getActivity(), themeDataItemVo.getPackage_name())) {
                // When preClickCheck returns false, nothing is applied or logged.
                if (!Utils.preClickCheck(getActivity())) {
                    return;
                }
                applyTheme(themeDataItemVo.getPackage_name());
                AnalysisHelper.onEvent(getActivity(), "EmojiStoreOnItemClick", themeDataItemVo.getPackage_name() + " (Apply)");
            } else {
                downloadTheme(themeDataItemVo.getPackage_name());
                AnalysisHelper.onEvent(getActivity(), "EmojiStoreOnItemClick", themeDataItemVo.getPackage_name() + " (Store)");
            }
        } else {
            DialogUtils.showDialog(getActivity(), previewImageUrls, themeDataItemVo.getPackage_name(), clickListener);
            listener.hideKeyboard();
            AnalysisHelper.onEvent(getActivity(), "EmojiStoreOnItemClick", themeDataItemVo.getPackage_name() + " (Detail)");
        }
    }

    private void applyTheme(String packageName) {
        // Hands the package name to the quick-text key factory as the emoji theme, then confirms
        // with a toast.
        KiwiApplication.getQuickTextKeyFactory(getActivity()).setEmojiTheme(packageName);
        Toast.makeText(getActivity(), getActivity().getString(R.string.apply_notification), Toast.LENGTH_SHORT).show();
    }

    private void downloadTheme(String packageName) {
        // A null package name does nothing. The two label strings are passed unchanged to
        // Utils.downloadApp.
        if (packageName != null) {
            Utils.downloadApp(getActivity(), packageName, "keyboard_emoji_app", "emoji_store", null, null, null);
        }
    }

    /**
     * Expects an object with a "themes" array whose elements each carry every key read below. A
     * missing key makes getString or getInt throw, and since the adapter is only updated after the
     * loop, the whole batch is dropped. Empty or null input changes nothing.
     */
    private void handleJsonData(String json, int sum) {

        if (!TextUtils.isEmpty(json)) {
            JSONArray jsonArray;
            JSONObject jsonObject;
            ArrayList<ThemeCategory> themeCategories = new ArrayList<>();
            try {
                jsonObject = new JSONObject(json);
                jsonArray = jsonObject.getJSONArray("themes");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        ThemeDataItemVo itemVo = new ThemeDataItemVo(jsonArray.optJSONObject(i).getString("id"), getStringArrayFromJson(jsonArray.optJSONObject(i).getJSONArray("preview_image_urls")), getStringArrayFromJson(jsonArray.optJSONObject(i).getJSONArray("tags")), jsonArray.optJSONObject(i).getString("promotion_image"), jsonArray.optJSONObject(i).getString("name"), jsonArray.optJSONObject(i).getString("real_package_name"), jsonArray.optJSONObject(i).getString("preview_gif_image_url"), jsonArray.optJSONObject(i).getString("promotion_image_url"), jsonArray.optJSONObject(i).getInt("is_new"));
                        ThemeCategory themeCategory = new ThemeCategory();
                        // Type 4 is set on every entry and is what EmojiAdapter.getItemViewType
                        // returns.
                        themeCategory.setType(4);
                        themeCategory.setThemeDataItemVo(itemVo);
                        themeCategories.add(themeCategory);
                    }
                    // Offset 0 replaces the list and resets the count, and any other offset
                    // appends. For example, a first batch of 50 followed by a batch of 20 gives
                    // dataSum 70.
                    if (sum == 0) {
                        emojiAdapter.setThemesList(themeCategories);
                        dataSum = jsonArray.length();
                    } else {
                        emojiAdapter.addThemesList(themeCategories);
                        dataSum += jsonArray.length();
                    }

                    // A batch of at least 50 entries suggests more may follow: 50 enables
                    // load-more, while 49 disables it.
                    if (jsonArray.length() < 50) {
                        recyclerView.setLoadingMoreEnabled(false);
                    } else {
                        recyclerView.setLoadingMoreEnabled(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * A null array yields a one-element array holding null. Otherwise each element is read with
     * getString into an array of the same length. If a read throws, that array is returned with
     * the remaining slots null.
     */
    private String[] getStringArrayFromJson(JSONArray array) {
        String[] strings = new String[0];
        try {
            strings = new String[1];
            if (array != null) {
                strings = new String[array.length()];
                for (int i = 0; i < array.length(); i++) {
                    strings[i] = array.getString(i);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return strings;
    }

}

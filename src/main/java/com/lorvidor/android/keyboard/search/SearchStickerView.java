/*
 * Shows a popup strip of sticker search results above a target view and sends the sticker the user
 * taps. show stores the results and input objects, then posts mShowRunnable on the main handler.
 * That runnable rebuilds the item spacing and adapter, sizes the list, picks a vertical offset
 * from the editor's package and shows the popup. A close runnable hides the popup five seconds
 * later; scrolling pauses and restarts that timer, and a long press cancels it. Tapping a sticker
 * shares it to the editor, deletes the search word before the cursor, logs the send, closes the
 * popup and updates the sticker's priority.
 */
package com.lorvidor.android.keyboard.search;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.ShareUtil;
import com.lorvidor.android.keyboard.view.SmileyLoadingView;
import com.lorvidor.android.keyboard.view.WrapContentLinearLayoutManager;

import java.util.List;

public class SearchStickerView extends PopupWindow {

    /**
     * Set in initView to the application context. The context passed to the constructor goes only
     * to PopupWindow.
     */
    private Context mContext;

    private View mRoot;

    private RecyclerView mStickerList;

    private RequestManager mGlide;

    private LayoutInflater mInflater;

    /**
     * Results of the latest show. The adapter is given this same list.
     */
    private List<SearchSticker> mSearchStickers;

    private SearchStickerAdapter mSearchStickerAdapter;

    private RichInputConnection mConnection;

    private LatinIME mLatinIME;

    private WordComposer mWordComposer;

    /**
     * Vertical offset in dp above the target view. mShowRunnable sets it to 106 plus a per-app
     * amount on every run.
     */
    private int mStickerViewHeight = 106;

    /**
     * Holds dp while mShowRunnable picks a size, then the pixel value returned by setViewWidth,
     * which is used for the x position.
     */
    private int mStickerViewWidth = 0;

    /**
     * Pixels subtracted from the popup's y position, taken from show.
     */
    private int mMarginBottom = 0;

    private int mMarginRight = 0;

    private View mTargetView;

    /**
     * Bound to the looper of the thread that built the view. Every show and close runnable goes
     * through it, so removeCallbacks can cancel any that are pending.
     */
    private Handler mHandler = new Handler();

    /**
     * Set through setSearchWords. It is reported with the show event and searched for in the
     * lowercased text before the cursor when a sticker is sent.
     */
    private String mSearchWords;

    /**
     * Callbacks the adapter fires on a tap or long press of a sticker image.
     */
    public interface OnSearchStickerClickListener {
        void onSearchStickerClick(SearchSticker sticker);

        void onSearchStickerLongClick(SearchSticker sticker);
    }

    private Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            // Screen position of the target view. Only the y value is used, as the base for the
            // popup's vertical placement.
            int[] location = new int[2];
            mTargetView.getLocationOnScreen(location);

            final int size = mSearchStickers.size();


            // Puts a 10 dp gap after every item except the last, in place of an earlier show's.
            if (mStickerList.getItemDecorationCount() > 0) mStickerList.removeItemDecorationAt(0);
            mStickerList.addItemDecoration(new SpaceItemDecoration(10,size));
            setAdapter();

            // Width in dp: 86 per item less the 10 dp gap absent after the last item. One sticker
            // gives 76 and two give 162. Three or more use a fixed 210 and scroll.
            if(size<=2){
                mStickerViewWidth = 86*size-10;
            }else{
                mStickerViewWidth = 210;
            }
            mStickerViewWidth = setViewWidth(mStickerList, mStickerViewWidth);

            // 15 dp padding on every side. With three or more stickers the right side shrinks to 7
            // dp.
            int padding = ScreenUtil.dip2px(KiwiApplication.getContext(), 15f);
            if(size<=2){
                mRoot.setPadding(padding, padding, padding, padding);
            }else{
                mRoot.setPadding(padding, padding, ScreenUtil.dip2px(KiwiApplication.getContext(), 7f), padding);
            }

            EditorInfo editorInfo = mLatinIME.getCurrentInputEditorInfo();
            // Reset on each run so the per-app additions below do not pile up across shows.
            mStickerViewHeight = 106;
            // With no editor info the offset stays at 106 dp. Otherwise 60, 70 or 100 dp is added
            // by package name; an unlisted package gets 70, giving 176 dp.
            if(editorInfo!=null){
                if("com.facebook.orca".equals(editorInfo.packageName)){
                    mStickerViewHeight+=60;
                }else if("com.whatsapp".equals(editorInfo.packageName)){
                    mStickerViewHeight+=70;
                }else if("com.textu.sms.privacy.messenger".equals(editorInfo.packageName)||
                        "com.textu.sms.privacy.messenger.pro".equals(editorInfo.packageName)||
                        "com.melonsapp.privacymessenger".equals(editorInfo.packageName)||
                        "com.melonsapp.privacymessenger.pro".equals(editorInfo.packageName)){
                    mStickerViewHeight+=100;
                }else {
                    mStickerViewHeight+=70;
                }
            }

            // The show event is logged even when the check below keeps the popup hidden.
            reportShow();
            // A popup needs a live window token on its anchor. Without one, showAtLocation fails
            // with a bad token error.
            if (mTargetView != null && mTargetView.getWindowToken() != null && mTargetView.getWindowToken().isBinderAlive()) {
                // x puts the strip's right edge 30 dp (one or two stickers) or 20 dp (more) from
                // the screen's right edge. For example, at density 3 a 1080 px screen, a 630 px
                // strip and 60 px of margin give x = 390. y is the target's top minus the dp
                // offset and mMarginBottom.
                SearchStickerView.this.showAtLocation(mTargetView, Gravity.NO_GRAVITY, (ScreenUtil.getScreenWidth(mContext) - mStickerViewWidth) - ScreenUtil.dip2px(mContext, size<=2?30f:20f), location[1] - ScreenUtil.dip2px(mContext, mStickerViewHeight) - mMarginBottom);
            }
        }
    };

    private Runnable mCloseRunnable = new Runnable() {
        @Override
        public void run() {
            // Dismisses only if the popup is shown, so a timer firing after a manual close does
            // nothing.
            if (SearchStickerView.this.isShowing()) {
                dismiss();
            }
        }
    };

    public SearchStickerView(Context context) {
        super(context);
        initView(context);
    }


    private void initView(Context context) {
        mContext = KiwiApplication.getContext();
        mGlide = Glide.with(mContext);
        mInflater = LayoutInflater.from(mContext);
        this.setTouchable(true);
        // PopupWindow needs a background to handle outside touches. An empty ColorDrawable
        // provides one without a visible fill.
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable());
        this.setAnimationStyle(R.style.search_popwindow_anim_style);

        mRoot = View.inflate(mContext, R.layout.search_sticker_layout, null);
        mStickerList = mRoot.findViewById(R.id.sticker_list);
        mStickerList.setLayoutManager(new WrapContentLinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
        mStickerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle restarts the 5 s close timer and a drag cancels it, so the popup stays open
                // while the user browses. Settling leaves the timer as it is.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        mHandler.postDelayed(mCloseRunnable, 5000);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mHandler.removeCallbacks(mCloseRunnable);
                        break;
                }
            }
        });

        this.setContentView(mRoot);
    }

    private void reportShow() {
        String words = getSearchWords();
        // A null search word is reported as empty text.
        if (TextUtils.isEmpty(words)) {
            words = "";
        }
        Bundle bundle = new Bundle();
        bundle.putString("description", words);
        // The session is the editor's package name, or null when there is no editor info.
        bundle.putString("session", mLatinIME.getCurrentInputEditorInfo() != null ? mLatinIME.getCurrentInputEditorInfo().packageName : null);
        AnalysisHelper.onEvent(mContext, "SearchStickerShow", bundle);
    }

    private void reportClick(SearchSticker sticker) {
        if (sticker == null){
            return;
        }
        Bundle bundle = new Bundle();
        // The sticker key is the pack id and sticker id joined by an underscore, for example
        // "p1_s7".
        bundle.putString("sticker", sticker.getStickerPackId() + "_" + sticker.getStickerId());
        bundle.putString("description", sticker.getDescription());
        bundle.putString("session", mLatinIME.getCurrentInputEditorInfo() != null ? mLatinIME.getCurrentInputEditorInfo().packageName : null);
        bundle.putString("locale", KiwiApplication.getCurrentLanguage(KiwiApplication.getContext()));
        AnalysisHelper.onEvent(mContext, "SearchStickerSend", bundle);
    }

    public void show(View v, int marginBottom, int marginRight, List<SearchSticker> stickers, LatinIME latinIME, RichInputConnection connection, WordComposer wordComposer) {
        // A missing IME or target, or an empty or null list, ends the call and leaves any current
        // popup untouched.
        if (latinIME == null || v == null || stickers == null || stickers.size() == 0) {
            return;
        }

        mConnection = connection;
        mLatinIME = latinIME;
        mSearchStickers = stickers;
        this.mMarginBottom = marginBottom;
        this.mMarginRight = marginRight;
        mTargetView = v;
        mWordComposer = wordComposer;

        // Pending show and close runnables are dropped first. Quick repeated calls therefore show
        // only the latest results, and the close timer counts from this call.
        mHandler.removeCallbacks(mCloseRunnable);
        mHandler.removeCallbacks(mShowRunnable);
        mHandler.post(mShowRunnable);

        mHandler.postDelayed(mCloseRunnable, 5000);
    }

    /**
     * Also cancels a posted but not yet run show, so that show cannot reopen the popup after this.
     */
    public void close() {
        mHandler.removeCallbacks(mShowRunnable);
        mHandler.removeCallbacks(mCloseRunnable);
        if (this.isShowing()) {
            dismiss();
        }
    }

    public void setSearchWords(String words){
        mSearchWords = words;
    }

    public String getSearchWords(){
        return mSearchWords;
    }

    /**
     * A new adapter is built on each show so it binds the current list and listener.
     */
    private void setAdapter() {
        mSearchStickerAdapter = new SearchStickerAdapter(mInflater, mGlide, mContext, mSearchStickers);
        mStickerList.setAdapter(mSearchStickerAdapter);
        mSearchStickerAdapter.setOnItemClickListener(new OnSearchStickerClickListener() {
            @Override
            public void onSearchStickerClick(SearchSticker sticker) {
                if (mLatinIME == null) {
                    return;
                }

                // The toast is posted through mHandler, so it is made on the handler's thread
                // whatever thread reports the failure.
                ShareUtil.ShareListener listener = new ShareUtil.ShareListener() {
                    @Override
                    public void onFail(String message) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(mContext, R.string.sticker_share_fail, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };

                // Sends the sticker from its URL to the current editor. The steps below then remove
                // the search word whatever the outcome.
                ShareUtil.shareGifFromGlide(mContext,
                        mGlide,
                        sticker.getUrl(),
                        mLatinIME.getCurrentInputEditorInfo(),
                        mLatinIME, listener);
                // Clears the composer before the text is edited below.
                if(mWordComposer != null) {
                    mWordComposer.resetAndUpdateState();
                }
                if (mConnection != null) {
                    // Deletes from the last search word before the cursor up to the cursor, and
                    // empties the composing text.
                    CharSequence before = mConnection.getTextBeforeCursor(1024, 0);
                    int start = before == null ? -1 : before.toString().toLowerCase().lastIndexOf(mSearchWords);
                    if (start >= 0) mConnection.deleteTextBeforeCursor(before.length() - start);
                    mConnection.setComposingText("", 1);
                }
                // Resets the suggestion strip once the word is gone.
                if (mLatinIME != null){
                    mLatinIME.setNeutralSuggestionStrip();
                }
                reportClick(sticker);
                // Closing also cancels the pending auto close. The priority update comes last,
                // after the popup is gone.
                close();

                StickerSearchManager.getInstance().updateStickerPriority(sticker);
            }

            @Override
            public void onSearchStickerLongClick(SearchSticker sticker) {
                // A long press only stops the auto close. A later idle scroll starts it again.
                mHandler.removeCallbacks(mCloseRunnable);
            }
        });
    }

    /**
     * Adds mSpace px to the right of every item except the one at position mCount - 1, so the
     * strip ends without a trailing gap.
     */
    class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        int mSpace;
        int mCount;

        public SpaceItemDecoration(int space,int count) {
            // space is given in dp and stored in px.
            this.mSpace = ScreenUtil.dip2px(KiwiApplication.getContext(),space);
            mCount=count;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent, RecyclerView.State state) {
            int itemPosition = parent.getChildAdapterPosition(view);
            Log.d("SearchStickerView","itemCount>>"+mCount+";Position>>"+itemPosition);

            outRect.left = 0;
            outRect.top = 0;
            outRect.bottom = 0;
            if (itemPosition != mCount-1) {
                outRect.right = mSpace;

            }else {
                outRect.right = 0;
            }
        }
    }

    /**
     * Converts w from dp to px and writes it into v's layout params, creating RelativeLayout
     * params that keep the current height if v has none. Returns the px value that mShowRunnable
     * uses for positioning.
     */
    public int setViewWidth(View v, int w) {
        int widthPx = ScreenUtil.dip2px(mContext, w);
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null) {
            params = new RelativeLayout.LayoutParams(widthPx, v.getHeight());
        }
        params.width = widthPx;
        v.setLayoutParams(params);
        return widthPx;
    }


    private static class SearchStickerAdapter extends RecyclerView.Adapter<ViewHolder> {
        private OnSearchStickerClickListener listener;
        private LayoutInflater inflater;
        List<SearchSticker> searchStickers;
        private RequestManager glide;
        private Context context;

        public SearchStickerAdapter(LayoutInflater inflater, RequestManager glide, Context context, List<SearchSticker> searchStickers) {
            this.inflater = inflater;
            this.glide = glide;
            this.context = context;
            this.searchStickers = searchStickers;
        }

        public void setOnItemClickListener(OnSearchStickerClickListener listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return searchStickers == null || searchStickers.size() == 0 ? 0 : searchStickers.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.search_sticker_item_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final SearchSticker s = searchStickers.get(position);
            // A missing sticker or URL returns before any image load or click listener is set, so
            // such a row does not react to taps.
            if (s == null || TextUtils.isEmpty(s.getUrl())) {
                return;
            }
            // The spinner runs until the load succeeds. On failure it stays visible and the image
            // is hidden.
            holder.loadingView.start();
            glide.load(s.getUrl()).apply(KiwiApplication.getStickerRequestOptions(context))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            holder.loadingView.setVisibility(View.VISIBLE);
                            holder.imageView.setVisibility(View.INVISIBLE);
                            // Returning false lets Glide go on with its default handling of the
                            // target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.loadingView.setVisibility(View.INVISIBLE);
                            holder.loadingView.stop();
                            holder.imageView.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(holder.imageView);

            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (listener != null) {
                        listener.onSearchStickerClick(s);
                    }
                }
            });
            holder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onSearchStickerLongClick(s);
                    }
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }
    }

    private static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final SmileyLoadingView loadingView;

        public ViewHolder(View root) {
            super(root);
            imageView = root.findViewById(R.id.sticker_view);
            loadingView=root.findViewById(R.id.load_view);
        }
    }


}

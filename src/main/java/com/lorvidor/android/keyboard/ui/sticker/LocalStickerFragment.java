/*
 * Shows the sticker packs installed on the device as a vertical list, and lets the user open,
 * reorder and delete them in a normal mode and an edit mode. Each time the fragment resumes, a
 * background task scans the sticker directory into StickerAddOn objects. The UI thread then builds
 * a fresh LocalStickerAdapter, reattaches the drag helper and updates the empty-state views. The
 * state field (0 normal, 1 edit) is shared by the fragment and its inner adapter: binding reads it
 * to show the delete and sort handles, and toggleEditState flips it and rebinds every row. The
 * from argument set by newInstance decides whether the edit button and the parent store fragment
 * are used (from == 1) or adding stickers opens KeyboardMainActivity.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.listener.OnActivityChangeListener;
import com.lorvidor.android.keyboard.listener.OnStickerAddonClickListener;
import com.lorvidor.android.keyboard.listener.OnStickerStateListener;
import com.lorvidor.android.keyboard.service.DownloadService;
import com.lorvidor.android.keyboard.ui.AddOnsManagerActivity;
import com.lorvidor.android.keyboard.ui.KeyboardMainActivity;
import com.lorvidor.android.keyboard.ui.sticker.helper.ItemTouchHelperAdapter;
import com.lorvidor.android.keyboard.ui.sticker.helper.ItemTouchHelperViewHolder;
import com.lorvidor.android.keyboard.ui.sticker.helper.OnStartDragListener;
import com.lorvidor.android.keyboard.ui.sticker.helper.SimpleItemTouchHelperCallback;
import com.lorvidor.android.keyboard.ui.store.LazyLoadBaseFragment;
import com.lorvidor.android.keyboard.ui.store.StoreFragment;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DialogUtils;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.PlaceHolderUtils;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @attention 本地表情页
 */
public class LocalStickerFragment extends LazyLoadBaseFragment implements OnStickerAddonClickListener,
    OnStartDragListener {

  private static final String TAG = LocalStickerFragment.class.getSimpleName();
  private LocalStickerAdapter mLocalStickerAdapter;
  private RequestManager glide;
  private View mAddStickerView;
  private View mBottomMarginView;
  private OnActivityChangeListener listener;
  private ItemTouchHelper mItemTouchHelper;
  private OnStickerStateListener stateListener;
  private RelativeLayout mStickerEditGroup;
  private TextView mEdit;
  private RecyclerView mRecyclerView;
  /**
   * Edit mode flag: 1 while the delete and sort handles are shown, 0 otherwise. toggleEditState
   * only ever switches between these two values.
   */
  private int state = 0;
  /**
   * Copied from the "from" argument in initView. The value 1 enables the edit button, the edit
   * group and the store-page behaviour; any other value sends add requests to
   * KeyboardMainActivity.
   */
  private int mFrom = 0;
  /**
   * Stores from in the arguments bundle, which the fragment keeps across recreation. initView
   * reads it back under the same key.
   */
  public static LocalStickerFragment newInstance(int from) {
    LocalStickerFragment fragment = new LocalStickerFragment();
    Bundle bundle = new Bundle();
    bundle.putInt("from", from);
    fragment.setArguments(bundle);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  protected int getLayoutRes() {
    return R.layout.melons_fragment_local;
  }

  @Override
  protected void initView(View view) {
    // Without a host activity none of the views or listeners below are set up.
    if(getActivity() == null){
      return;
    }
    if (getArguments() != null) {
      mFrom = getArguments().getInt("from");
    }
    //同步Activity的生命周期
    glide = Glide.with(getActivity());
    mRecyclerView = view.findViewById(R.id.recycler_view);
    mAddStickerView = view.findViewById(R.id.add_stickers);
    ImageView addSticker = view.findViewById(R.id.add_sticker);
    addSticker.setOnClickListener(v -> {
      addSticker();
      AnalysisHelper.onEvent(KiwiApplication.getContext(), "LocalStickerAddButtonClick");
    });
    LinearLayout addPersonalStickers = view.findViewById(R.id.ll_add_personal_stickers);
    addPersonalStickers.setOnClickListener(v -> {
      startActivity(new Intent(getActivity(), GalleryStickerActivity.class));
      AnalysisHelper.onEvent(getActivity(), "MinePersonalStickerAddClick");
    });
    addPersonalStickers.setVisibility(View.VISIBLE);
    mStickerEditGroup = view.findViewById(R.id.sticker_edit_group);
    mEdit = view.findViewById(R.id.edit);
    // Only the from == 1 screen wires the edit button. Elsewhere, edit mode is entered by a long
    // press or by the host activity.
    if(mFrom == 1) {
      mEdit.setOnClickListener(v -> editClick());
    }

    //to insure local sticker update
    Intent intent = new Intent(getActivity(), DownloadService.class);
    intent.putExtra("type", "sticker_update");
    getActivity().startService(intent);

    // Both casts throw ClassCastException unless the host activity implements these listener
    // interfaces. listener is then called directly by the scroll and item-click handlers.
    listener = (OnActivityChangeListener) getActivity();

    stateListener = (OnStickerStateListener) getActivity();

    LinearLayoutManager lm = new LinearLayoutManager(getActivity());

    mRecyclerView.setLayoutManager(lm);
    DividerItemDecoration decoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
    decoration.setDrawable(getResources().getDrawable(R.drawable.sticker_divider_bg));
    mRecyclerView.addItemDecoration(decoration);
    mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

          @Override
          public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A scroll step of more than 20 pixels in either direction hides the keyboard and the
            // floating button. Smaller movements leave them as they are.
            if (Math.abs(dy) > 20) {
              listener.hideKeyboard();
              listener.hideFloatButton();
            }
          }
        }
    );
    mBottomMarginView = view.findViewById(R.id.bottom_margin_view);
  }

  /**
   * Switches between the list and the add-stickers placeholder by the adapter's current row count.
   * mLocalStickerAdapter must already be set when this runs.
   */
  private void checkEmptyList() {
    if (mLocalStickerAdapter.getItemCount() == 0) {
      mRecyclerView.setVisibility(View.GONE);
      mAddStickerView.setVisibility(View.VISIBLE);
      if (stateListener != null) {
        stateListener.refreshEditState();
      }

      // On the store screen, an empty list expands the parent's app bar. It also gives the bottom
      // spacer a width of 1 pixel and the height of the parent's toolbar.
      if(mFrom == 1) {
        mStickerEditGroup.setVisibility(View.GONE);
        if (getParentFragment() != null && getParentFragment() instanceof StoreFragment) {
          StoreFragment storeFragment = (StoreFragment) getParentFragment();
          storeFragment.setAppBarExpanded(true);
          LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(1, storeFragment.getToolBarHeight());
          mBottomMarginView.setLayoutParams(layoutParams);

          //重新请求布局，使新的高度生效
          mBottomMarginView.requestLayout();
        }
      }
    } else {
      mRecyclerView.setVisibility(View.VISIBLE);
      mAddStickerView.setVisibility(View.GONE);
      if(mFrom == 1) {
        mStickerEditGroup.setVisibility(View.VISIBLE);
      }
    }
  }

  @Override
  public void onFragmentResume() {
    super.onFragmentResume();
    // Scanning the sticker directory touches the file system, so it runs on the short thread pool.
    // Only the adapter swap goes back to the UI thread.
    ThreadManager.getInstance().getShortPool().execute(() -> {
      final List<StickerAddOn> gridData = loadStickerAddons();
      Activity host = getActivity();
      // The fragment may have been detached while the list loaded.
      if (host == null) {
        return;
      }
      host.runOnUiThread(() -> {
            // A new adapter replaces the old one on every resume and is built from the freshly
            // loaded list. The fragment serves as both the drag listener and the click listener.
            mLocalStickerAdapter = new LocalStickerAdapter(getActivity(), gridData, this);
            mLocalStickerAdapter.setOnStickerItemClickListener(this);
            mRecyclerView.setAdapter(mLocalStickerAdapter);
            ItemTouchHelper.Callback callback =  new  SimpleItemTouchHelperCallback(mLocalStickerAdapter);
            // The previous ItemTouchHelper is detached first, so repeated resumes do not leave
            // several helpers handling drags on the same RecyclerView.
            if (mItemTouchHelper != null) {
              mItemTouchHelper.attachToRecyclerView(null);
            }
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(mRecyclerView);
            checkEmptyList();
          Activity activity = getActivity();
          if(activity instanceof AddOnsManagerActivity) {
            ((AddOnsManagerActivity) activity).updateStickerEditState();
          }
        }
    );
    });
    // Runs at once on the UI thread, before the background load finishes. It therefore prunes and
    // rebinds the previous adapter if one exists, and does nothing on the first resume.
    refreshAdapter();
  }

  @Override
  public void onFragmentPause() {
    super.onFragmentPause();

    // Leaving the page ends edit mode, so the next visit starts with the normal list.
    resumeState();
    Activity activity = getActivity();
    InputMethodManager imm =
        (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    // Hides the soft keyboard from whichever view has focus. With no focused view, nothing is
    // hidden.
    View view = activity.getCurrentFocus();
    if (view != null && imm != null) {
      imm.hideSoftInputFromWindow(view.getWindowToken(),
          InputMethodManager.HIDE_NOT_ALWAYS);
    }

  }

  @Override
  public void onItemClick(View view, int position, StickerAddOn stickerAddon) {
    // Rewrites the pack's icon and sticker paths to local files before the detail screen opens
    // with it.
    StickerPack stickerPack = createStickerPackForDetail(stickerAddon);
    StickerDetailActivity.startStickerDetailActivity(getActivity(), stickerPack, 3);
    AnalysisHelper.onEvent(getActivity(), "MineStickerItemClick", stickerAddon.getName());
    listener.hideKeyboard();
  }

  @Override
  public void onItemLongClick() {
    // A long press only enters edit mode and does nothing while already editing. Inside
    // AddOnsManagerActivity the activity's edit icon is updated; elsewhere the fragment's edit
    // button text is toggled through editClick.
    if(state == 0) {
      if(getActivity() instanceof AddOnsManagerActivity) {
        toggleEditState();
        ((AddOnsManagerActivity) getActivity()).setStickerEditIconEditState();
      }
      else {
        editClick();
      }
    }
  }
  /**
   * Runs off the UI thread. Each entry of the sticker directory becomes a StickerAddOn when
   * StickerUtil returns one, null results are skipped, and StickerUtil.sortStickers then orders
   * the list.
   */
  private List<StickerAddOn> loadStickerAddons() {
    List<StickerAddOn> stickerAddons = new ArrayList<>();
    String stickerRootPath = StickerUtil.getStickerDirectory(KiwiApplication.getContext());
    File stickerRoot = new File(stickerRootPath);

    File[] stickerDirs = stickerRoot.listFiles();
    // listFiles returns null when the directory is missing or unreadable. That yields an empty
    // list, so checkEmptyList later shows the add-stickers placeholder.
    if (stickerDirs == null) {
      return stickerAddons;
    }
    for (File stickerDir : stickerDirs) {
      StickerAddOn addon = StickerUtil.getStickerAddOn(stickerDir);
      if (addon != null) {
        stickerAddons.add(addon);
      }
    }

    StickerUtil.sortStickers(KiwiApplication.getContext(), stickerAddons);

    return stickerAddons;
  }

  /**
   * The position is captured when the delete icon is tapped and used again when OK is pressed.
   * Positions at or beyond the current row count are dropped.
   */
  private void showDeleteDialog(final int position) {
    if (position >= mLocalStickerAdapter.getItemCount()) {
      return;
    }
    new AlertDialog.Builder(getActivity()).setMessage(
        String.format(getString(R.string.delete_dialog_message),
            getString(R.string.keyboard_app_name)))
        .setTitle(R.string.delete_dialog_title)
        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
              // do nothing
            }
        )
        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
              // Removes the pack's files and its row. checkEmptyList then shows the placeholder if
              // this was the last pack.
              mLocalStickerAdapter.deleteItem(position);
              checkEmptyList();
            }
        ).create().show();
  }
  /**
   * 将StickerAddOn对象转换为StickerPack供详情页展示使用
   */
  private StickerPack createStickerPackForDetail(StickerAddOn addon) {
    // Returns null when the addon has no pack, and no paths are rewritten in that case.
    StickerPack stickerPack = addon.getStickerPack();
    if (stickerPack != null) {
      //图标地址使用本地图标路径，表情地址指向本地文件
      stickerPack.setIconUrl(addon.getIconPath());
      List<Sticker> stickers = stickerPack.getStickers();
      for (Sticker sticker : stickers) {
        String fileUrl = sticker.getFullUrl();
        // fileName keeps its leading slash because substring starts at the last slash itself. It
        // is used only in the log line below.
        String fileName = fileUrl.substring(fileUrl.lastIndexOf("/"));
        // The local path is the addon's folder, then /sticker/, then the sticker id, then the
        // suffix StickerUtil takes from the remote URL. For example, folder /a/p and id 7 give
        // /a/p/sticker/7 followed by that suffix.
        sticker.setLocalUrl(addon.getFilePath() + "/sticker/" + sticker.getId() + StickerUtil.getSuffix(sticker.getFullUrl()));
        Logger.e(TAG, addon.getFilePath() + "/sticker/" + fileName);
      }
    }
    return stickerPack;
  }
  /**
   * Holds one row's views. The drag helper's select and clear callbacks are empty, so a dragged
   * row gets no extra styling from here.
   */
  private static class LocalStickerViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

    TextView stickerName;

    ImageView deleteSticker;
    ImageView sortSticker;

    ImageView stickerIcon;

    ImageView arrowIcon;

    ProgressBar stickerProgress;

    LocalStickerViewHolder(View itemView) {
      super(itemView);
      stickerName = itemView.findViewById(R.id.sticker_name);
      deleteSticker = itemView.findViewById(R.id.sticker_delete);
      sortSticker = itemView.findViewById(R.id.sticker_sort);
      stickerIcon = itemView.findViewById(R.id.sticker_icon);
      arrowIcon = itemView.findViewById(R.id.sticker_arrow);
      stickerProgress = itemView.findViewById(R.id.sticker_progress);
    }

    @Override
    public void onItemSelected() {
    }

    @Override
    public void onItemClear() {
    }
  }

  /**
   * The adapter is an inner class, not a static one, because binding reads the fragment's state,
   * glide and showDeleteDialog.
   */
  class LocalStickerAdapter extends RecyclerView.Adapter<LocalStickerViewHolder> implements
      ItemTouchHelperAdapter {

    /**
     * The same list object the fragment loaded. deleteItem, onItemMove and refreshAdapter all
     * change it in place.
     */
    private List<StickerAddOn> list;

    private Context context;
    private OnStartDragListener onStartDragListener;

    private OnStickerAddonClickListener onStickerItemClickListener;
    LocalStickerAdapter(Context context, List<StickerAddOn> list, OnStartDragListener dragListener) {
      this.context = context;
      this.onStartDragListener = dragListener;
      this.list = list;
    }

    @Override
    public LocalStickerViewHolder onCreateViewHolder(ViewGroup parent,
        int viewType) {
      View itemView = LayoutInflater.from(LocalStickerFragment.this.getActivity())
          .inflate(R.layout.item_local_sticker_addon, parent, false);

      RecyclerView.LayoutParams layoutParams= (RecyclerView.LayoutParams) itemView.getLayoutParams();
      itemView.setLayoutParams(layoutParams);
      return new LocalStickerViewHolder(itemView);
    }

    /**
     * The pack's stored files are deleted by pack id before the entry leaves the list. The
     * position must be in range, or list.get throws.
     */
    void deleteItem(int position) {
      StickerAddOn stickerAddOn = list.get(position);

      StickerUtil.deleteSticker(stickerAddOn.getStickerPack().getId());

      list.remove(position);
      notifyItemRemoved(position);
      // Rows after the removed one are rebound too. For example, removing row 2 of 5 leaves 4 rows
      // and rebinds rows 2 and 3.
      notifyItemRangeChanged(position, list.size() - position);

      Bundle params = new Bundle();
      // The event name joins the addon id and name with an underscore; for example, id 12 and name
      // Cats give 12_Cats.
      params.putString("name", stickerAddOn.getId() + "_" + stickerAddOn.getName());
      AnalysisHelper.onEvent(context, "StickerPackItemDelete", params);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(LocalStickerViewHolder holder,
        @SuppressLint("RecyclerView") final int position) {
      StickerAddOn stickerAddon = list.get(position);
      holder.stickerName.setText(stickerAddon.getName());
      //使用实际地址加载图标
      RequestOptions requestOptions = new RequestOptions()
          .placeholder(PlaceHolderUtils.getInstance().getPlaceHolder(context, position))
          .error(PlaceHolderUtils.getInstance().getPlaceHolder(context, position))
          .diskCacheStrategy(DiskCacheStrategy.RESOURCE);
      // Icons load from the local icon path. The placeholder and error image are chosen by row
      // position, and only the decoded resource is cached on disk.
      glide.load(stickerAddon.getIconPath())
          .apply(requestOptions)
          .into(holder.stickerIcon);

      if (state == 1) {//编辑状态显示删除和排序
        holder.deleteSticker.setVisibility(View.VISIBLE);
        holder.sortSticker.setVisibility(View.VISIBLE);
        holder.arrowIcon.setVisibility(View.GONE);
	      holder.stickerProgress.setVisibility(View.GONE);

        // Pressing the sort handle starts a drag at once, without a long press. Returning false
        // lets the touch continue to other handlers.
        holder.sortSticker.setOnTouchListener((v, event) -> {
          if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onStartDragListener.onStartDrag(holder);
          }
          return  false;
        });

        // Uses the position at tap time rather than the bound one, because drag moves shift rows
        // without rebinding them.
        holder.deleteSticker
            .setOnClickListener(v -> showDeleteDialog(holder.getAdapterPosition()));
      } else {//非编辑状态隐藏删除和排序
        holder.deleteSticker.setVisibility(View.GONE);
        holder.sortSticker.setVisibility(View.GONE);
        holder.arrowIcon.setVisibility(View.VISIBLE);
	      holder.stickerProgress.setVisibility(View.GONE);
      }
      setItemClickEvent(holder, position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
      // Saves the whole order after every move the drag helper reports, not only when the drag
      // ends.
      Collections.swap(list, fromPosition, toPosition);
      notifyItemMoved(fromPosition, toPosition);
	    StickerUtil.saveStickerSort(LocalStickerFragment.this.getActivity(), list);
      // Returning true tells the drag helper the move was accepted.
      return true;
    }

    /**
     * A dismiss leaves the list unchanged; rows are removed only through the delete dialog.
     */
    @Override
    public void onItemDismiss(int position) {
    }

    private void setItemClickEvent(final LocalStickerViewHolder holder,
        final int position) {
      // Reads the position at click time, so a row moved by a drag opens its own pack.
      holder.itemView.setOnClickListener(v -> onStickerItemClickListener
          .onItemClick(v, holder.getAdapterPosition(), list.get(holder.getAdapterPosition())));
      // A long press always reaches the listener and consumes the event, so no click fires after
      // it.
      holder.itemView.setOnLongClickListener(v -> {
            onStickerItemClickListener.onItemLongClick();
            return true;
          }
      );

    }
    void setOnStickerItemClickListener(
        OnStickerAddonClickListener onStickerItemClickListener) {
      this.onStickerItemClickListener = onStickerItemClickListener;
    }

    @Override
    public int getItemCount() {
      return list.size();
    }

    /**
     * Returns the live list field itself. refreshAdapter removes entries from it directly.
     */
    List<StickerAddOn> getData() {
      return list;
    }
  }

  @Override
  public void onStartDrag(
      RecyclerView.ViewHolder viewHolder) {
    // mItemTouchHelper is created on resume together with the adapter whose sort handles call
    // this.
    mItemTouchHelper.startDrag(viewHolder);
  }

  /**
   * 移除本地文件已不存在的表情并刷新列表
   */
  public void refreshAdapter() {
    // Missing entries are collected first and removed after the loop, because removing from the
    // list while iterating it would throw ConcurrentModificationException. Nothing happens before
    // the first adapter exists.
    if(mLocalStickerAdapter != null) {
      List<StickerAddOn> list = mLocalStickerAdapter.getData();
      List<StickerAddOn> needRemove = new ArrayList<>();
      for (StickerAddOn stickerAddon : list) {
        String filePath = stickerAddon.getFilePath();
        File path = new File(filePath);
        if (!path.exists()) {
          needRemove.add(stickerAddon);
        }
      }
      list.removeAll(needRemove);

      checkEmptyList();

      // Rebinding all rows is also how a toggled state reaches every visible row.
      mLocalStickerAdapter.notifyDataSetChanged();
    }
  }
  /**
   * Flips state between 0 and 1, then calls refreshAdapter, which prunes missing packs and rebinds
   * the rows with or without the edit handles.
   */
  public void toggleEditState() {
    if(state == 1){
      state = 0;
    } else {
      state = 1;
    }
    refreshAdapter();
  }

  public boolean hasStickerData() {
    return getItemCount() > 0;
  }

  /**
   * Reports 0 until the first background load has produced an adapter.
   */
  public int getItemCount() {
    if (mLocalStickerAdapter != null) {
      return mLocalStickerAdapter.getItemCount();
    }
    return 0;
  }


  /**
   * Leaves edit mode and resets the edit button text and the host's edit icon. Returns true only
   * if edit mode was on, so a caller can tell whether anything changed.
   */
  public boolean resumeState() {
    if(state == 1){
      toggleEditState();
      toggleEditText();
      toggleEditIcon();
      return true;
    }
    return false;
  }

  private void toggleEditIcon(){
    if(getActivity() instanceof AddOnsManagerActivity){
      ((AddOnsManagerActivity) getActivity()).setStickerEditIconDefaultState();
    }
  }
  /**
   * The mode and the button text are flipped together, so they stay matched as long as they start
   * matched.
   */
  public void editClick(){
    toggleEditState();
    toggleEditText();
  }

  private void toggleEditText(){
    if(mEdit != null){
      // The button's current text decides the direction. It must equal local_sticker_edit for the
      // button to switch to the save label.
      if(getString(R.string.local_sticker_edit).equals(mEdit.getText().toString())){
        mEdit.setText(R.string.local_sticker_save);
        // The sort guide appears once, the first time the button switches to save with at least
        // two packs listed. The flag is stored right after the guide is shown.
        if(getItemCount() > 1 && !SharedPrefsUtil.isSortGuideLoaded(getContext())){
          DialogUtils.showSortGuideDialog(getActivity());
          SharedPrefsUtil.setSortGuideLoaded(getContext());
        }
      } else {
        mEdit.setText(R.string.local_sticker_edit);
      }
    }
  }
  public void addSticker(){
    // On the store screen, adding switches a StoreFragment parent to page 1 and does nothing for
    // any other parent. Elsewhere KeyboardMainActivity opens with source 4.
    if(mFrom == 1) {
      Fragment parentFragment = getParentFragment();
      if(parentFragment == null){
        return;
      }

      if(parentFragment instanceof StoreFragment){
        StoreFragment storeFragment = (StoreFragment) parentFragment;
        storeFragment.switchPage(1);
      }
    } else {
      Intent intent = new Intent(getActivity(), KeyboardMainActivity.class);
      intent.putExtra("source", 4);
      getActivity().startActivity(intent);
    }
  }
}

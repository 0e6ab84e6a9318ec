/*
 * Shows gallery images the user has added as stickers in a four-column grid, with an add-button
 * entry at the front of the list. On create it requests GDPR consent info and may show a consent
 * dialog, then loads stored image paths from StickerGalleryRecords (backed by the default shared
 * preferences) and drops paths whose files no longer exist. A picked image comes back through
 * onActivityResult, is inserted right after the add button and is stored. A long-click, the menu
 * and Back switch between view and edit mode through updateEditMode; in edit mode taps select
 * items and the delete action removes them after confirmation. updateEditMode uses the cached menu
 * items, so onCreateOptionsMenu must have run before it.
 */
package com.lorvidor.android.keyboard.ui.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.gdpr.consent.ConsentInfoStatus;
import com.gdpr.consent.ConsentInfoUpdateListener;
import com.gdpr.consent.ConsentStatus;
import com.gdpr.consent.GDPRHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.ui.KeyboardBaseActivity;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.ImageUtils;
import com.lorvidor.android.keyboard.utils.MelonsDialogUtil;
import com.lorvidor.android.keyboard.utils.RecyclerViewUtil;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加个人的照片贴纸
 *
 */
public class GalleryStickerActivity extends KeyboardBaseActivity implements Toolbar.OnMenuItemClickListener, StickerGalleryAdapter.OnItemClickListener{
    private final static String TAG = "GalleryStickerActivity";

    /* 1 是编辑模式，0 是查看模式 */
    private int mEditMode = 0;
    private StickerGalleryAdapter stickerGalleryAdapter;
    private MenuItem completeMenu;
    private MenuItem deleteMenu;
    private MenuItem editMenu;
    /**
     * Kept equal to mEditMode == 1 by updateEditMode; the click, back and resume handlers test
     * this flag rather than mEditMode.
     */
    private boolean editorStatus = false;
    private StickerGalleryRecords stickerGalleryRecords;

    /**
     * Index 0 holds the add-button placeholder added in onCreate, which has no file path; stickers
     * follow it, with newly picked ones inserted at index 1.
     */
    private List<PhotoSticker> list = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery_sticker);
        // The callback can run after the activity has started closing, so it returns early when
        // the activity is finishing or destroyed; isDestroyed exists only from API 17, hence the
        // version check.
        GDPRHelper.requestConsentInfo(GalleryStickerActivity.this, true, new ConsentInfoUpdateListener() {
            @Override
            public void onRequestSuccess(ConsentInfoStatus consentInfoStatus) {
                if (isFinishing()) {
                    return;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
                    return;
                }
                // If in EEA and current status is UNKNOWN, show the dialog.
                if (consentInfoStatus == ConsentInfoStatus.EEA && GDPRHelper.getGDPRConsentStatus(getApplicationContext()) == ConsentStatus.UNKNOWN) {
                    GDPRHelper.showConsentDialog(GalleryStickerActivity.this, "#53D41E", new GDPRHelper.ShowConsentDialogCallback() {
                        @Override
                        public void onUserPicked(ConsentStatus consentStatus) {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getApplicationContext());
                            if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                                // User chose non-personalized
                                firebaseAnalytics.setAnalyticsCollectionEnabled(false);
                            } else {
                                // Any other choice enables analytics
                                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
                            }
                            // Record the GDPR request version
                            SharedPrefsUtil.setGDPRRequestVersion(getApplicationContext());
                        }
                    });
                }
            }

            @Override
            public void onRequestFail() {

            }
        });
        Toolbar toolbar = findViewById(R.id.common_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(getString(R.string.add_sticker_title));
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setOnMenuItemClickListener(this);

        RecyclerView stickerGalleryRecycler = findViewById(R.id.gallery_sticker_recycler);

        stickerGalleryRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        // The 5dp gap is converted to pixels for the current screen density.
        stickerGalleryRecycler.addItemDecoration(new RecyclerViewUtil.StickerSpacesItemDecoration(ScreenUtil.dip2px(this, 5)));

        stickerGalleryRecords = new StickerGalleryRecords(PreferenceManager.getDefaultSharedPreferences(this));

        List<String> currentHistory = stickerGalleryRecords.getCurrentHistory();
        // The loop below removes stale entries from the records while iterating, so it walks a
        // separate copy of the history.
        List<String> history = new ArrayList<>(currentHistory);
        stickerGalleryAdapter = new StickerGalleryAdapter(this);
        stickerGalleryAdapter.setOnItemClickListener(this);
        stickerGalleryRecycler.setAdapter(stickerGalleryAdapter);

        //添加按钮
        PhotoSticker photoSticker = new PhotoSticker();
        // The placeholder is added before any stored path so it takes position 0.
        list.add(photoSticker);
        for(String path : history){
            // Stored paths may carry the file URI prefix, which is stripped so File can check the
            // path on disk.
            File file = new File(path.replace("file:///",""));
            if(!file.exists()){
                // Paths whose files are gone are removed from the stored records, so they are
                // neither shown now nor loaded again later.
                stickerGalleryRecords.remove(path);
            }else {
                PhotoSticker selectedPhotoSticker = new PhotoSticker();
                selectedPhotoSticker.setFilePath(path);
                list.add(selectedPhotoSticker);
            }
        }
        stickerGalleryAdapter.notifyAdapter(list, false);

    }

    /**
     * Each call flips the mode: from 0 it goes to 1, hiding Edit and showing Delete and Complete;
     * from 1 it goes back to 0 and reverses that. The adapter is told the new mode on every call.
     */
    private void updateEditMode() {
        mEditMode = mEditMode == 0 ? 1 : 0;
        if (mEditMode == 1) {
            editMenu.setVisible(false);
            deleteMenu.setVisible(true);
            completeMenu.setVisible(true);
            editorStatus = true;
        } else {
            editMenu.setVisible(true);
            deleteMenu.setVisible(false);
            completeMenu.setVisible(false);
            editorStatus = false;
        }
        stickerGalleryAdapter.setEditMode(mEditMode);
    }

    /**
     * 删除已经被选择的项
     */
    private void deleteStickerList() {
        /*删除数据*/
        List<PhotoSticker> selectedList = new ArrayList<>();
        // Paths go to the stored records and the PhotoSticker objects go to the in-memory list, so
        // both are updated together when the user confirms.
        List<String> pathList = new ArrayList<>();
        for (PhotoSticker stickerInfo : list) {
            if (stickerInfo.isSelect()) {
                pathList.add(stickerInfo.getFilePath());
                selectedList.add(stickerInfo);
            }
        }
        // With nothing selected, no dialog is shown and nothing changes.
        if (selectedList.size() > 0) {
            new AlertDialog.Builder(this)
                    .setMessage(String.format(getString(R.string.remove_sticker_prompt), selectedList.size()+"", getString(R.string.keyboard_app_name)))
                    .setTitle(R.string.delete_dialog_title)
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    })
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // Runs only on OK; Cancel leaves the records, the list and the selections
                        // as they were.
                        stickerGalleryRecords.remove(pathList);
                        list.removeAll(selectedList);
                        stickerGalleryAdapter.notifyAdapter(list, false);
                        // A size of 1 means only the add-button placeholder is left, so edit mode
                        // is exited automatically.
                        if (list.size() == 1) {
                            resumeState();
                        }
                    })
                    .create().show();

        }
    }

    /**
     * Only clears the selection flags; the adapter is not notified here.
     */
    private void resumeAllSelect() {
        for (PhotoSticker stickerInfo : list) {
            if (stickerInfo.isSelect()) {
                stickerInfo.setSelect(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and non-null data is handled; any other result is
        // ignored.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    //图库图片的 uri
                    Uri uri = data.getData();
                    String imgPath;
                    // From API 19 the URI is resolved with ImageUtils.getPath; older systems use a
                    // separate helper.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
                        imgPath = ImageUtils.getPath(this,uri);
                    }else{ //4.4以下下系统调用方法
                        imgPath = ImageUtils.getFilePath_below19(this,uri);
                    }
                    // A null or empty path is dropped, so nothing is added, stored or logged.
                    if(!TextUtils.isEmpty(imgPath)) {
                        PhotoSticker selectedPhotoSticker = new PhotoSticker();
                        selectedPhotoSticker.setFilePath(imgPath);
                        //增加新添加的数据
                        if(!list.contains(selectedPhotoSticker)) {
                            // Index 1 places the newest sticker right after the add button.
                            list.add(1, selectedPhotoSticker);
                            stickerGalleryAdapter.notifyAdapter(list, false);
                            stickerGalleryRecords.store(imgPath);
                        }
                        // The logged count leaves out the placeholder: with five entries in the
                        // list it sends "4".
                        AnalysisHelper.onEvent(this,"AddPersonalStickerClick",list.size()-1+"");
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(int position,List<PhotoSticker> photoStickers) {
        PhotoSticker photoSticker = photoStickers.get(position);
        // In edit mode a tap toggles the item's selection and refreshes only that cell; in view
        // mode it opens the share dialog for the item's file path.
        if (editorStatus) {
            /*编辑模式*/
            if (!photoSticker.isSelect()) {
                photoSticker.setSelect(true);
            } else {
                photoSticker.setSelect(false);
            }
            stickerGalleryAdapter.notifyItemChanged(position);
        } else {
            MelonsDialogUtil.showStickerShareDialog(this,photoSticker.getFilePath(),null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_sticker_menu, menu);
        // The items are cached for updateEditMode; Delete and Complete start hidden to match view
        // mode.
        deleteMenu = menu.findItem(R.id.sticker_add_delete);
        editMenu = menu.findItem(R.id.sticker_add_edit);
        completeMenu = menu.findItem(R.id.sticker_add_complete);
        deleteMenu.setVisible(false);
        completeMenu.setVisible(false);
        return true;
    }

    @Override
    public void onItemLongClick() {
        // A long-click can only enter edit mode, never leave it.
        if (!editorStatus) {
            updateEditMode();
        }
    }

    @Override
    public void resumeState() {
        // Leaves edit mode only if it is active, so calling this in view mode does nothing.
        if (editorStatus) {
            updateEditMode();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sticker_add_edit:
                updateEditMode();
                break;
            case R.id.sticker_add_delete:
                deleteStickerList();
                break;
            case R.id.sticker_add_complete:
                // Edit mode is left first, then all selections are cleared so none carry over into
                // the next edit session.
                updateEditMode();
                resumeAllSelect();
                break;
        }
        // Returns true for every item, including unmatched IDs, so each click is treated as
        // handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        // In edit mode Back leaves edit mode and clears selections instead of closing the screen.
        if (editorStatus) {
            updateEditMode();
            resumeAllSelect();
        } else {
            super.onBackPressed();
        }
    }
}

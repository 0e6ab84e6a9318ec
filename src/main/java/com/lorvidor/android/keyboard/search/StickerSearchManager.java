/*
 * Looks up stickers whose tag exactly matches the word being typed or just committed, reading them
 * from a sticker content provider, and shows the matches in a popup over the keyboard. It also
 * fills and maintains that table. showStickerCache and showStickerCommit both go through one
 * reused SearchStickerRun, posted on a main-thread handler with a 300 ms delay, so only the last
 * request in a quick burst runs. Writes split a sticker's description on "&&" and batch one insert
 * per distinct tag through insertAll. Preinstalled packs are loaded once, guarded by a prefs flag,
 * and server base stickers live under pack id "-1". Queries sort by priority descending, so
 * updateStickerPriority, which adds one to a row's priority, moves that row earlier in later
 * results.
 */
package com.lorvidor.android.keyboard.search;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.quicktext.sticker.StickerDataCreator;
import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.ScreenUtil;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;
import com.lorvidor.android.keyboard.utils.Utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 编辑框输入时查询【sticker】数据库，进行贴图结果呈现
 */
public class StickerSearchManager {

    /**
     * The popup currently on screen. searchSticker closes and replaces it on every call, and
     * closeSearchSticker closes it only if it is showing.
     */
    private SearchStickerView mSearchStickerView;
    /**
     * Result buffer reused by every search. It is cleared before each query and handed to the
     * view.
     */
    private List<SearchSticker> mSearchStickers = new ArrayList<>();
    /**
     * Bound to the main looper, so the delayed search and the popup it shows run on the UI thread.
     */
    private Handler mHandler;
    /**
     * One runnable is shared by both entry points. bindData overwrites its inputs, so a pending
     * run always uses the most recently bound word.
     */
    private SearchStickerRun mSearchStickerRun = null;

    /**
     * Read target for searchSticker. Inserts and updates go to StickerProvider.CONTENT_URI
     * instead.
     */
    private static final Uri STICKER_TABLE_URI = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.lorvidor.anysoft.keyboard.inputmethod.sticker")
            .appendPath("sticker")
            .build();

    /**
     * Eager singleton. Its constructor takes the main looper through Looper.getMainLooper, which
     * works whatever thread loads the class.
     */
    private static final StickerSearchManager INSTANCE = new StickerSearchManager();

    public static StickerSearchManager getInstance() {
        return INSTANCE;
    }

    private StickerSearchManager() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Binds the composing word (first argument 1, no string), then removes any pending run before
     * posting. For example, typing "h", "he", "hel" less than 300 ms apart leaves a single pending
     * run, and that run sees the last binding.
     */
    public void showStickerCache(final WordComposer word, final RichInputConnection connect, LatinIME ime) {
        if (mSearchStickerRun == null) {
            mSearchStickerRun = new SearchStickerRun();
        }
        mSearchStickerRun.bindData(1, null, connect, ime, word);
        mHandler.removeCallbacks(mSearchStickerRun);
        mHandler.postDelayed(mSearchStickerRun, 300);
    }

    /**
     * Same debounce as showStickerCache, but binds the committed string with first argument 0 and
     * no composer.
     */
    public void showStickerCommit(RichInputConnection connect, LatinIME ime, String word) {
        if (mSearchStickerRun == null) {
            mSearchStickerRun = new SearchStickerRun();
        }
        mSearchStickerRun.bindData(0, word, connect, ime, null);
        mHandler.removeCallbacks(mSearchStickerRun);
        mHandler.postDelayed(mSearchStickerRun, 300);
    }

    public void closeSearchSticker() {
        if (mSearchStickerView != null && mSearchStickerView.isShowing()) {
            mSearchStickerView.close();
        }
    }

    /**
     * Returns true only when at least one sticker matched. All of these must hold: a non-empty
     * word of 2 to 30 characters, an IME with editor info, a connection, an input type accepted by
     * isSendInputType and an action accepted by isSendImeOptions. If any check fails, it returns
     * false with the old popup already closed.
     */
    public boolean searchSticker(WordComposer wordComposer, RichInputConnection connect, String word, LatinIME ime) {
        try {
            if (mSearchStickerView != null) mSearchStickerView.close();
            // The new view is created before any check runs, so a rejected word still leaves the
            // previous popup closed.
            mSearchStickerView = new SearchStickerView(KiwiApplication.getContext());
            if (TextUtils.isEmpty(word) || ime == null || ime.getCurrentInputEditorInfo() == null || connect == null) {
                return false;
            }
            // "a" (length 1) and any 31-character word are rejected; "hi" passes.
            if (word.length() < 2 || word.length() > 30) {
                return false;
            }
            if (!isSendInputType(ime.getCurrentInputEditorInfo())) {
                return false;
            }
            if (!isSendImeOptions(ime.getCurrentInputEditorInfo())) {
                return false;
            }

            // saveStickerDb stores descriptions in lower case, so lowering the word makes matching
            // case-insensitive: "LOL" finds rows saved from "lol".
            word = word.toLowerCase();
            //查询sticker数据库并呈现结果
            ContentResolver resolver = KiwiApplication.getContext().getContentResolver();
            mSearchStickers.clear();
            int _id;
            String sticker_pack_id;
            String sticker_id;
            String description;
            String local_url;
            String url;
            int priority;

            String[] proj = {"_id",
                    "sticker_pack_id",
                    "sticker_id",
                    "description",
                    "local_url",
                    "url",
                    "priority",
                                };

            // Matches the whole tag exactly, not a prefix or substring. A sticker with several
            // tags has one row per tag.
            String selection = " _id in (select _id from sticker where description = ?)";
            String[] selectionArgs = new String[]{word};

            // Highest priority comes first, so stickers raised by updateStickerPriority lead the
            // list.
            Cursor cursor = resolver.query(STICKER_TABLE_URI, proj,
                    selection, selectionArgs, "priority desc");

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    _id = cursor.getInt(cursor.getColumnIndex("_id"));
                    sticker_pack_id = cursor.getString(cursor.getColumnIndex("sticker_pack_id"));
                    sticker_id = cursor.getString(cursor.getColumnIndex("sticker_id"));
                    description = cursor.getString(cursor.getColumnIndex("description"));
                    local_url = cursor.getString(cursor.getColumnIndex("local_url"));
                    url = cursor.getString(cursor.getColumnIndex("url"));
                    priority = cursor.getInt(cursor.getColumnIndex("priority"));
                    SearchSticker searchSticker = new SearchSticker(_id, sticker_pack_id, sticker_id,
                            description, local_url, url, priority);
                    // Duplicates are dropped according to SearchSticker.equals.
                    if (!mSearchStickers.contains(searchSticker)) {
                        mSearchStickers.add(searchSticker);
                    }
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            // 10 dp is converted to pixels and used as both offsets passed to show.
            int margin = ScreenUtil.dip2px(KiwiApplication.getContext(), 10);
            mSearchStickerView.setSearchWords(word);
            // The popup is shown even for an empty result; only the return value tells the caller
            // whether anything matched.
            mSearchStickerView.show(KeyboardSwitcher.getInstance().getInputView(),
                    margin, margin, mSearchStickers, ime, connect, wordComposer);
            if (mSearchStickers.size() > 0) {
                return true;
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 初始化应用默认安装贴图贴图数据。
     */
    public void loadLocalSticker() {
        // One-time guard: the flag is set at the end of the background task below.
        if (SharedPrefsUtil.getStickerSearchInit(KiwiApplication.getContext())) {
            return;
        }
        // Runs on the download pool because building the packs and the batch insert touch storage
        // and the provider.
        ThreadManager.getInstance().getDownloadPool().execute(() -> {
            //读取本地预装贴图并将标签插入数据库【sticker】
            List<StickerAddOn> stickerAddOns = StickerDataCreator.createStickers(KiwiApplication.getContext());
            // With no packs, it returns before setting the flag, so a later call tries again.
            if (Utils.listIsEmpty(stickerAddOns)) {
                return;
            }

            String sticker_pack_id;
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (StickerAddOn stickerAddOn : stickerAddOns) {
                if (stickerAddOn == null) {
                    continue;
                }
                StickerPack stickerPack = stickerAddOn.getStickerPack();
                if (stickerPack != null && !Utils.listIsEmpty(stickerPack.getStickers())) {
                    // Every sticker in a pack is stored under the pack id as text, which is the
                    // same form deleteStickerDb matches.
                    sticker_pack_id = String.valueOf(stickerPack.getId());
                    for (Sticker sticker : stickerPack.getStickers()) {
                        String local_url = sticker.getLocalUrl();
                        saveSticker(operations, sticker_pack_id, sticker, local_url);
                    }
                }
            }
            StickerSearchManager.getInstance().insertAll(KiwiApplication.getContext(), operations);
            SharedPrefsUtil.setStickerSearchInit(KiwiApplication.getContext());
        });
    }


    /**
     * 批量插入operations
     */
    public void insertAll(Context context, ArrayList<ContentProviderOperation> operations) {
        // A null context or an empty list returns without touching the provider.
        if (context == null) {return;}
        if (Utils.listIsEmpty(operations)) {return;}
        try {
            // The batch is applied under the authority of StickerProvider.CONTENT_URI. Any
            // exception is printed and dropped, so callers cannot tell whether it succeeded.
            context.getContentResolver().applyBatch(StickerProvider.CONTENT_URI.getAuthority(), operations);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 存储sticker到数据库
     */
    public void saveSticker(ArrayList<ContentProviderOperation> operations, String sticker_pack_id, Sticker sticker, String local_url) {
        //一个sticker多个标签，拆分并一一插入数据库
        String description = sticker.getDescription();
        // A sticker with no description gets no rows, so search can never find it.
        if (TextUtils.isEmpty(description) || operations == null) {return;}
        // "cat&&cute&&cat" splits into three parts, and unique reduces them to "cat" and "cute",
        // giving two inserts. "&&" splits to an empty array, so the whole string "&&" is stored as
        // the tag.
        String[] descriptions = description.split("&&");
        if (descriptions == null || descriptions.length == 0) {
            saveStickerDb(operations, sticker_pack_id, description, sticker, local_url);
        } else {
            String[] descriptionsUnique = unique(descriptions);
            for (String descriptionUnique : descriptionsUnique) {
                saveStickerDb(operations, sticker_pack_id, descriptionUnique, sticker, local_url);
            }
        }
    }

    /**
     * Each tag becomes one insert, lower-cased, with priority starting at 0. withYieldAllowed lets
     * the provider yield its transaction between operations of a long batch.
     */
    private void saveStickerDb(ArrayList<ContentProviderOperation> operations, String sticker_pack_id, String description, Sticker sticker, String local_url) {
        ContentValues values = new ContentValues();
        values.put("sticker_pack_id", sticker_pack_id);
        values.put("sticker_id", sticker.getId());
        values.put("description", description.toLowerCase());
        values.put("local_url", local_url);
        values.put("url", sticker.getFullUrl());
        values.put("priority", 0);
        operations.add(ContentProviderOperation.newInsert(StickerProvider.CONTENT_URI).withValues(values).withYieldAllowed(true).build());
    }

    /**
     * Rewrites every column of the row with this _id from the in-memory SearchSticker, with
     * priority raised by one (3 becomes 4). It runs synchronously on the caller's thread.
     */
    public void updateStickerPriority(SearchSticker sticker) {
        if (sticker == null) return;
        ContentValues values = new ContentValues();
        values.put("sticker_pack_id", sticker.getStickerPackId());
        values.put("sticker_id", sticker.getStickerId());
        values.put("description", sticker.getDescription());
        values.put("local_url", sticker.getLocalUrl());
        values.put("url", sticker.getUrl());
        values.put("priority", sticker.getPriority() + 1);
        KiwiApplication.getContext().getContentResolver()
                .update(StickerProvider.CONTENT_URI, values,
                        "_id = ?", new String[]{sticker.getId() + ""});
    }

    /**
     * Masking with IME_MASK_ACTION strips flag bits, so only the action is compared. Fields whose
     * action is search, go or next get no sticker search.
     */
    public boolean isSendImeOptions(EditorInfo info) {
        int imeOptions = info.imeOptions & EditorInfo.IME_MASK_ACTION;
        return imeOptions != EditorInfo.IME_ACTION_SEARCH
                && imeOptions != EditorInfo.IME_ACTION_GO
                && imeOptions != EditorInfo.IME_ACTION_NEXT;
    }

    /**
     * Returns false for the phone, number, datetime and null classes, and for URI, email, password
     * and postal-address variations. Every other field, including plain text, returns true.
     */
    public boolean isSendInputType(EditorInfo info) {
        int inputClass = info.inputType & InputType.TYPE_MASK_CLASS;
        int variation = info.inputType & InputType.TYPE_MASK_VARIATION;
        if ((inputClass == InputType.TYPE_CLASS_PHONE)
                || (inputClass == InputType.TYPE_CLASS_NUMBER)
                || (inputClass == InputType.TYPE_CLASS_DATETIME)
                || (inputClass == InputType.TYPE_NULL)
                || (variation == InputType.TYPE_TEXT_VARIATION_URI)
                || (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
                || (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT)
                || (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || (variation == InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS)
                || (variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || (variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS)
                || (variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Deletes every tag row of one pack. downloadBaseExpressionSticker passes -1 to clear the
     * server base stickers.
     */
    public void deleteStickerDb(int sticker_pack_id) {
        Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.lorvidor.anysoft.keyboard.inputmethod.sticker")
                .appendPath("sticker")
                .build();
        KiwiApplication.getContext()
                .getContentResolver().delete(uri, "sticker_pack_id = ?", new String[]{sticker_pack_id + ""});
    }

    /**
     * Duplicates collapse, so {"a","b","a"} gives two entries. The output order follows the
     * HashSet, not the input.
     */
    public String[] unique(String[] strings) {
        Set<String> stringSet = new HashSet<>();
        for (int i = 0; i < strings.length; i++) {
            stringSet.add(strings[i]);
        }
        return stringSet.toArray(new String[stringSet.size()]);
    }

    /**
     * On a non-empty response body, deletes the old "-1" rows and records the update date on the
     * callback thread, then parses the body and inserts the new rows on the download pool. An
     * empty body keeps the old rows. A parse failure after the delete leaves no base rows.
     * onFailure does nothing.
     */
    public void downloadBaseExpressionSticker() {
        HttpRequestUtils.searchBaseExpressionSticker(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String json = response.body();
                if (TextUtils.isEmpty(json)) return;
                deleteStickerDb(-1);
                SharedPrefsUtil.setBaseExpressionStickerUpdateDate(KiwiApplication.getContext());
                ThreadManager.getInstance().getDownloadPool().execute(() -> {
                    try {
                        JSONArray array = new JSONArray(json);
                        List<Sticker> list = JsonParserUtils.parseStickerList(array);
                        if (!Utils.listIsEmpty(list)) {
                            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                            for (Sticker sticker : list) {
                                saveSticker(operations, "-1", sticker, "");
                            }

                            insertAll(KiwiApplication.getContext(), operations);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });

            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
}

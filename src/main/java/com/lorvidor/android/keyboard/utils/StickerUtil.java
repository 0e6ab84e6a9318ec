/*
 * Manages sticker packs stored under the app's files directory, where each pack lives in
 * stickers/<id> with package.json, icon.png and tab_icon.png, and a pack counts as present once
 * its package.json exists. Downloads and updates run on the ThreadManager download pool: they
 * write files, queue database rows through StickerSearchManager and fetch icons with Glide. Stored
 * packs are read back into StickerAddOn objects and ordered by a comma-separated id list kept in
 * shared preferences. Locked state comes from free status, purchases, watched ads and
 * subscription, and liked sticker ids are kept in preferences as one '#'-separated string.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.search.StickerSearchManager;
import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOnComparator;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.ui.sticker.StickerPackData;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class StickerUtil {

    /**
     * Evaluated when the class is first loaded, so the application context from KiwiApplication
     * must already be available by then.
     */
    public static final String STICKER_ZIP_PATH = KiwiApplication.getContext().getExternalFilesDir("") + "/dump";

    public static String getStickerDirectory(Context context) {
        return context.getFilesDir() + "/stickers";
    }

    public static String getBaseExpressionDirectory(Context context) {
        return context.getFilesDir() + "/glide_copy";
    }

    /**
     * Builds the add-on only when package.json parses into a StickerPack; a null directory or
     * unparsable JSON gives null. The icon paths are derived from the directory and are not
     * checked, so those files may not exist.
     */
    public static StickerAddOn getStickerAddOn(File filePackage) {
        if (filePackage != null) {
            String stickerPackDataStr = readStickerPackFile(filePackage.getPath());
            StickerPack stickerPack = JsonParserUtils.parseStickerPack(stickerPackDataStr);
            if (stickerPack != null) {
                StickerAddOn addOn = new StickerAddOn();
                addOn.setId(stickerPack.getId());
                addOn.setName(stickerPack.getName());
                addOn.setFilePath(filePackage.getPath());
                addOn.setIconPath(filePackage.getPath() + "/icon.png");
                addOn.setTabIconPath(filePackage.getPath() + "/tab_icon.png");
                addOn.setStickerPack(stickerPack);
                return addOn;
            }
        }
        return null;
    }

    //get package.json file data
    private static String readStickerPackFile(String filePath) {
        // The leading slash in the child name is harmless: File joins it under filePath, giving
        // <dir>/package.json.
        File packageFile = new File(filePath, "/package.json");
        StringBuilder builder = null;
        try {
            // length() is 0 for a missing file as well as an empty one, so both skip reading and
            // leave builder null.
            if (packageFile.length() != 0) {
                try (BufferedReader buffReader = new BufferedReader(new InputStreamReader(new FileInputStream(packageFile)))) {
                    String line;
                    builder = new StringBuilder();
                    while ((line = buffReader.readLine()) != null) {
                        // readLine strips line breaks and they are not added back, so the JSON
                        // text arrives as one joined line.
                        builder.append(line);
                    }
                }
            }
        } catch (Exception e) {
            // Read errors are swallowed here; the caller gets whatever text was gathered before
            // the failure.
            e.printStackTrace();
        }
        return String.valueOf(builder);
    }

    /**
     * 缓存sticker
     */
    public static void cacheStickerPack(Context context, StickerPack stickerPack, StickerDownloadListener listener) {
        // All work runs on the download pool, so the blocking Glide waits inside cacheImage stay
        // off the caller's thread.
        ThreadManager.getInstance().getDownloadPool().execute(() -> {
            String path = getStickerDirectory(context) + "/" + stickerPack.getId();
            // package.json is written first, and stickerExistence treats its presence as
            // downloaded, so the pack reports present even while its icons are still being
            // fetched.
            FileUtils.saveStringToFile(stickerPack.getPackJson(), context, path + "/package.json");
            ArrayList<ContentProviderOperation> stickerList = new ArrayList<>();
            for (Sticker sticker : stickerPack.getStickers()) { // save stickerDb data
                // Rows are only collected into stickerList here; insertAll applies them together
                // afterwards.
                StickerSearchManager.getInstance().saveSticker(stickerList, stickerPack.getId() + "", sticker, null);
            }
            StickerSearchManager.getInstance().insertAll(context, stickerList);
            cacheImage(context, stickerPack.getIconUrl(), path, "icon.png");
            cacheImage(context, stickerPack.getTabIcon(), path, "tab_icon.png");
            // The server is told of the download after the local files and rows are written, even
            // if an icon fetch returned null.
            HttpRequestUtils.requestDownloadedSticker(stickerPack.getId());
        });
    }

    /**
     * Every call writes to the same glide_copy/temp.gif, so a new copy overwrites the previous
     * one. The empty string means no copy was made because cacheFile was null or missing.
     */
    public static String copyGlideFile(File cacheFile) {
        String directory;
        if (cacheFile != null && cacheFile.exists()) {
            directory = getBaseExpressionDirectory(KiwiApplication.getContext());
            File copy = new File(directory, "temp.gif");
            FileUtils.saveFileToSdcard(cacheFile, directory, "temp.gif");
            return copy.getAbsolutePath();
        }
        return "";
    }

    /**
     * submit() starts the Glide load and get() blocks until the file is ready, so this must run
     * off the main thread. The loaded file is copied to path/name and Glide's own file is
     * returned. On interruption or load failure it returns null and writes nothing.
     */
    public static File cacheImage(Context context, String url, String path, String name) {
        FutureTarget<File> futureTarget = Glide.with(context.getApplicationContext())
            .asFile()
            .load(url)
            .submit();
        try {
            File imageFile = futureTarget.get();
            FileUtils.saveFileToSdcard(imageFile, path, name);
            return imageFile;
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSuffix(String file) {
        if (TextUtils.isEmpty(file)) {
            // Null and "" give null here, which callers must tell apart from the empty-string
            // suffix returned below.
            return null;
        } else {
            file = file.trim();
            // The suffix keeps the dot and ignores surrounding spaces: " a.b.gif " gives ".gif". A
            // name without a dot has the empty suffix.
            int dot = file.lastIndexOf(".");
            return dot < 0 ? "" : file.substring(dot);
        }
    }

    public static boolean stickerExistence(Context context, int id) {
        // Checks the same stickers/<id>/package.json path that cacheStickerPack and
        // updateStickerPack write.
        File stickerFile = new File(getStickerDirectory(context.getApplicationContext()) + "/" + id + "/package.json");
        return stickerFile.exists();
    }

    /**
     * Each add-on whose id appears in the saved comma list gets its position there as its index;
     * for example, a saved "4,1,17" gives id 17 the index 2. Add-ons not in the list keep their
     * current index. After sorting with StickerAddOnComparator, the new order is saved back, so
     * packs missing from the old list are added to it.
     */
    public static void sortStickers(Context context, List<StickerAddOn> stickerList) {
        //set sticker sort to index
        String sort = SharedPrefsUtil.getStickerAddOnSort(context);
        if (!TextUtils.isEmpty(sort)) {
            String[] sortList = sort.split(",");
            for (StickerAddOn addOn : stickerList) {
                for (int i = 0; i < sortList.length; i++) {
                    // Each saved entry must be an integer, since Integer.valueOf throws
                    // NumberFormatException otherwise.
                    int id = Integer.valueOf(sortList[i]);
                    if (id == addOn.getId()) {
                        addOn.setIndex(i);
                    }
                }
            }
        }
        //sort sticker
        Collections.sort(stickerList, new StickerAddOnComparator());
        //save sticker sort
        saveStickerSort(context, stickerList);
    }

    /**
     * Writes the ids in list order joined by commas, for example "4,1,17", which is the format
     * sortStickers splits; no comma follows the last entry.
     */
    public static void saveStickerSort(Context context, List<StickerAddOn> stickerList) {
        StringBuilder builder = new StringBuilder();
        for (StickerAddOn addOn : stickerList) {
            builder.append(addOn.getId());
            if (!addOn.equals(stickerList.get(stickerList.size() - 1))) {
                builder.append(",");
            }
        }
        SharedPrefsUtil.setStickerAddOnSort(context, builder.toString());
    }

    /**
     * 重新下载保存一份工具栏图
     */
    public static void cacheTabIcon(Context context, StickerPack stickerPack) {
        // Fetches only the tab icon again and overwrites tab_icon.png in the pack directory; the
        // other pack files are left alone.
        ThreadManager.getInstance().getDownloadPool().execute(() -> {
            String path = getStickerDirectory(context) + "/" + stickerPack.getId();
            cacheImage(context, stickerPack.getTabIcon(), path, "tab_icon.png");
        });
    }

    public static void updateStickerPack(Context context, StickerPack oldPack, StickerPack newPack) {
        // A null pack on either side makes the call do nothing.
        if (oldPack != null && newPack != null) {
            ThreadManager.getInstance().getDownloadPool().execute(() -> {
                String path = getStickerDirectory(context) + "/" + oldPack.getId();
                ArrayList<ContentProviderOperation> stickerList = new ArrayList<>();
                for (Sticker oldSticker : oldPack.getStickers()) {
                    for (Sticker newSticker : newPack.getStickers()) {
                        // Stickers are paired by id, and a row is queued only when a pair's full
                        // URLs differ. Every old and new pair is compared, so the cost is the old
                        // count times the new count.
                        if (oldSticker.getId() == newSticker.getId() && !oldSticker.getFullUrl().equals(newSticker.getFullUrl())) {
                            StickerSearchManager.getInstance().saveSticker(stickerList, oldPack.getId() + "", oldSticker, null);
                        }
                    }
                }
                StickerSearchManager.getInstance().insertAll(context, stickerList);
                // Icons are fetched again only when their URL changed between the two packs.
                if (!oldPack.getIconUrl().equals(newPack.getIconUrl())) {
                    cacheImage(context, oldPack.getIconUrl(), path, "icon.png");
                }
                if (!oldPack.getTabIcon().equals(newPack.getTabIcon())) {
                    cacheImage(context, oldPack.getTabIcon(), path, "tab_icon.png");
                }
                // package.json is rewritten last, after the rows and icons.
                FileUtils.saveStringToFile(oldPack.getPackJson(), context, path + "/package.json");
            });
        }
    }

    /**
     * Returns false as soon as one check passes, in this order: the pack is free, its Play
     * purchase id was bought, its id is in the watched-ad set, or the user is subscribed. Only
     * when all of these fail does it return true.
     */
    public static boolean isStickerPackShouldLock(Context context, StickerPack stickerPack) {
        if (stickerPack.isFree()) {
            return false;
        }
        Set<String> purchaseIds = KiwiApplication.getStickerBuys(context);
        if (purchaseIds.contains(stickerPack.getPlayPurchaseId())) {
            return false;
        }
        Set<String> watchIds = KiwiApplication.getStickerAdWatchs(context);
        // The watched-ad set holds ids as strings, so the int id is turned into text before the
        // lookup.
        if (watchIds.contains(stickerPack.getId() + "")) {
            return false;
        }
        return !PurchaseUtil.isSubscribed(context);
    }

    public static List<StickerPackData> getStickerPackData(List<StickerPack> stickerPacks) {
        // Gives every entry type 3.
        return getStickerPackData(stickerPacks, 3);
    }

    public static List<StickerPackData> getStickerPackData(List<StickerPack> stickerPacks, int type) {
        List<StickerPackData> stickerPackDataList = new ArrayList<>();
        // Null or empty input gives an empty list, never null.
        if (Utils.listIsEmpty(stickerPacks)) {
            return stickerPackDataList;
        }
        for (StickerPack stickerPack : stickerPacks) {
            StickerPackData data = new StickerPackData();
            data.setType(type);
            data.setStickerPack(stickerPack);
            stickerPackDataList.add(data);
        }
        return stickerPackDataList;
    }

    public interface StickerDownloadListener {}

    /**
     * Removes the pack directory and the pack's database rows.
     */
    public static void deleteSticker(int stickerId) {
        FileUtils.deleteDir(StickerUtil.getStickerDirectory(KiwiApplication.getContext()) + "/" + stickerId);
        StickerSearchManager.getInstance().deleteStickerDb(stickerId);
    }

    /**
     * Returns 0 when package.json is already on disk, 1 when it is not on disk and the user is
     * subscribed, 3 when the pack is not free and neither ad-watched nor bought, and 2 otherwise.
     * For example, a free pack that is not yet downloaded gives 2 to a user without a
     * subscription.
     */
    public static int checkStickerDownloadState(StickerPack stickerPack) {
        if (stickerExistence(KiwiApplication.getContext(), stickerPack.getId())) {
            return 0;
        } else {
            if (PurchaseUtil.isSubscribed(KiwiApplication.getContext())) {
                return 1;
            } else {
                Set<String> buys = KiwiApplication.getStickerBuys(KiwiApplication.getContext());
                Set<String> watchs = KiwiApplication.getStickerAdWatchs(KiwiApplication.getContext());
                if (!stickerPack.isFree() && !watchs.contains(stickerPack.getId() + "") && !buys.contains(stickerPack.getPlayPurchaseId())) {
                    return 3;
                } else {
                    return 2;
                }
            }
        }

    }

    public static void copyDefaultStickerToDir(Context context) {
        // The preference flag is set only after the copy and the reload finish, so if a step
        // throws, a later call copies again.
        if (SharedPrefsUtil.isDefaultStickerCopied(context)) {
            return;
        }
        ThreadManager.getInstance().getDownloadPool().execute(() -> {
            FileUtils.assetToSDcard(context, "sticker/default/4", getStickerDirectory(context) + "/4");
            FileUtils.assetToSDcard(context, "sticker/default/1", getStickerDirectory(context) + "/1");
            FileUtils.assetToSDcard(context, "sticker/default/17", getStickerDirectory(context) + "/17");
            // Reloads the search data once the three bundled pack directories are in place, so
            // their stickers can be found.
            StickerSearchManager.getInstance().loadLocalSticker();
            SharedPrefsUtil.setDefaultStickerCopied(context);
        });
    }

    /**
     * Liked ids are stored as one string such as "#4#17". The leading '#' yields an empty first
     * piece when split, which matches no id. The comparison is on exact text, so 1 does not match
     * 17.
     */
    public static boolean getStickerLiked(int id) {
        String stickers = SharedPrefsUtil.getStickerLikeClickId(KiwiApplication.getContext(), "");
        if (!TextUtils.isEmpty(stickers)) {
            for (String sticker : stickers.split("#")) {
                if ((id + "").equals(sticker)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setStickerLiked(int id) {
        String ids = SharedPrefsUtil.getStickerLikeClickId(KiwiApplication.getContext(), "");
        String newIds;
        if (!TextUtils.isEmpty(ids)) {
            String[] idList = ids.split("#");
            for (String likedId : idList) {
                if ((id + "").equals(likedId)) {
                    return;
                }
            }
            // Appends only when the id is not already present, so each id is stored once.
            newIds = ids + "#" + id;
        } else {
            // The first entry starts with '#', giving for example "#5", which the split in
            // getStickerLiked still handles.
            newIds = "#" + id;
        }
        SharedPrefsUtil.setStickerLikeClickId(KiwiApplication.getContext(), newIds);
    }
}

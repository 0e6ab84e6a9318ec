/*
 * Started service that chooses its job from intent extras. A "local" language downloads that
 * language's dictionary, type "base_sticker_update" refreshes the server base stickers through
 * StickerSearchManager, and anything else checks the installed sticker packs for newer versions.
 * onStartCommand only dispatches; the work runs on the download pool, in HTTP callbacks or inside
 * DownloadUtil. Results are only logged, reported to analytics or passed to StickerUtil. Nothing
 * here calls stopSelf.
 */
package com.lorvidor.android.keyboard.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.search.StickerSearchManager;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.utils.AnalysisHelper;
import com.lorvidor.android.keyboard.utils.DictionaryUtil;
import com.lorvidor.android.keyboard.utils.DownloadUtil;
import com.lorvidor.android.keyboard.utils.HttpRequestUtils;
import com.lorvidor.android.keyboard.utils.JsonParserUtils;
import com.lorvidor.android.keyboard.utils.LanguageUtil;
import com.lorvidor.android.keyboard.utils.Logger;
import com.lorvidor.android.keyboard.utils.StickerUtil;
import com.lorvidor.android.keyboard.utils.ThreadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadService extends Service {

    public static final String TAG = "DownloadService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent does nothing and returns START_NOT_STICKY, so the system will not recreate
        // the service for it.
        if (intent == null)
            return Service.START_NOT_STICKY;
        // A non-empty language extra takes precedence over "type". With neither, the sticker
        // version check runs.
        String language = intent.getStringExtra("local");
        if (!TextUtils.isEmpty(language)) {
            startDownload(language);
        } else if ("base_sticker_update".equals(intent.getStringExtra("type"))) {
            checkBaseExpressionStickerUpdate();
        } else {
            checkStickerUpdate();
        }

        // Returns the base Service's default restart mode rather than a fixed one.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Builds a JSON array with one {"id","ver"} object per readable pack directory, for example
     * [{"id":5,"ver":2}], and posts it. Each returned pack is compared against every local add-on.
     * When the ids match, updateStickerPack receives the server pack and the local pack.
     */
    private void checkStickerUpdate() {
        ThreadManager.getInstance().getDownloadPool().execute(() -> {
            try {
                String stickerDirectory = StickerUtil.getStickerDirectory(this);
                File[] files = new File(stickerDirectory).listFiles();
                // If the directory is missing or empty, nothing is reported or sent.
                if (files == null || files.length == 0) {
                    return;
                }
                AnalysisHelper.onEvent(getApplicationContext(), "UpdateStickerExecute");
                JSONArray array = new JSONArray();
                List<StickerAddOn> stickerAddOns = new ArrayList<>();
                for (File file : files) {
                    // Entries that yield no add-on are left out of both the request and the match
                    // list.
                    StickerAddOn stickerAddOn = StickerUtil.getStickerAddOn(file);
                    if (stickerAddOn != null) {
                        JSONObject obj = new JSONObject();
                        obj.put("id", stickerAddOn.getId());
                        obj.put("ver", stickerAddOn.getStickerPack().getVersion());
                        array.put(obj);
                        stickerAddOns.add(stickerAddOn);
                    }
                }
                String json = array.toString();
                Logger.e(TAG, "sticker update param = " + json);
                HttpRequestUtils.requestStickerVersionUpdate(json, new Callback<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        String json = response.body();
                        // A null body returns before the success event is recorded.
                        if (json == null)
                            return;
                        AnalysisHelper.onEvent(getApplicationContext(), "UpdateStickerExecuteSuccess");
                        Logger.e(TAG, "sticker update = " + json);
                        List<StickerPack> stickerPacks = JsonParserUtils.parseStickerBannerList(json);
                        for (StickerPack pack : stickerPacks) {
                            for (StickerAddOn addOn : stickerAddOns) {
                                if (pack.getId() == addOn.getId()) {
                                    StickerUtil.updateStickerPack(getApplicationContext(), pack, addOn.getStickerPack());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        Logger.e(TAG, "sticker update = " + t.getMessage());
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void checkBaseExpressionStickerUpdate() {
        StickerSearchManager.getInstance().downloadBaseExpressionSticker();
    }

    /**
     * The locale helper supplies the name "<name>". The file is saved in the disk cache as
     * "<name>.dict" and fetched from dictionary_base_url plus "<name>.dict". The listener only
     * logs progress and reports success or failure to analytics.
     */
    private void startDownload(final String language) {
        final String fileName = LanguageUtil.getDictionaryLocale(getApplicationContext(), language);
        final String path = DictionaryUtil.getDiskCacheDir(getApplicationContext()) + "/" + fileName;
        final String dictFileName = fileName + ".dict";
        String dictionaryUrl = getString(R.string.dictionary_base_url) + dictFileName;
        Logger.e(TAG, "start download dictionary url:" + dictionaryUrl);
        DownloadUtil.get().download(dictionaryUrl, path, dictFileName, new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                Logger.e(TAG, "onDownloadSuccess:" + file.getAbsolutePath());
                AnalysisHelper.onEvent(getApplicationContext(), "DictionaryDownload", fileName + "(Success)");
            }

            @Override
            public void onDownloading(int progress) {
                Logger.e(TAG, "onDownloading:" + progress);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                Logger.e(TAG, "onDownloadFailed:");
                AnalysisHelper.onEvent(getApplicationContext(), "DictionaryDownload", fileName + "(Failed) Exception:" + e.getMessage());
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

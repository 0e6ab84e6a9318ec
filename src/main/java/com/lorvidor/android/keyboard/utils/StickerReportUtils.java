/*
 * Sends sticker analytics events: each method packs sticker details into a Bundle and passes it,
 * with the application context from KiwiApplication, to AnalysisHelper.onEvent. "StickerName"
 * combines id and name, so id 7 and name "Cats" give "7_Cats", and "StickerFrom" carries the
 * caller's source label.
 */
package com.lorvidor.android.keyboard.utils;

import android.os.Bundle;

import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;

public class StickerReportUtils {

    public static void reportStickerListDownloadButtonClick(StickerPack stickerPack, String from) {
        if (stickerPack == null) {
            return;
        }
        // The "StickerDownloadBtName" field holds this remote-config number, not a text label.
        long flag = RemoteConfigHelper.getRemoteConfigLong("sticker_add_text_flag");
        Bundle bundle = new Bundle();
        bundle.putString("StickerName", stickerPack.getId() + "_" + stickerPack.getName());
        bundle.putLong("StickerDownloadBtName", flag);
        bundle.putString("StickerFrom", from);
        AnalysisHelper.onEvent(KiwiApplication.getContext(), "StickerListDownloadBtClick", bundle);

    }

    public static void reportStickerAction(String eventName, StickerPack stickerPack, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("StickerName", stickerPack.getId() + "_" + stickerPack.getName());
        bundle.putString("StickerFrom", from);
        AnalysisHelper.onEvent(KiwiApplication.getContext(), eventName, bundle);
    }
}

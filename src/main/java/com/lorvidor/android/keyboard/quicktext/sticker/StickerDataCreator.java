/*
 * Builds the list of sticker add-ons from the folders found in the sticker directory. Each folder
 * StickerUtil can parse becomes an add-on with its lock state set. Each of its stickers gets a
 * local file path inside that folder. Folders that fail to parse are skipped, and a missing or
 * unreadable directory gives an empty list.
 */
package com.lorvidor.android.keyboard.quicktext.sticker;

import android.content.Context;

import com.lorvidor.android.keyboard.ui.sticker.Sticker;
import com.lorvidor.android.keyboard.ui.sticker.StickerAddOn;
import com.lorvidor.android.keyboard.ui.sticker.StickerPack;
import com.lorvidor.android.keyboard.utils.StickerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerDataCreator {

    public static List<StickerAddOn> createStickers(Context context) {
        List<StickerAddOn> list = new ArrayList<>();
        final String stickerDir = StickerUtil.getStickerDirectory(context);
        // listFiles returns null when the path is not a directory or cannot be read, so that case
        // is handled below.
        File[] packDirs = new File(stickerDir).listFiles();
        if (packDirs == null) {
            return list;
        }
        for (File packDir : packDirs) {
            StickerAddOn stickerAddOn = StickerUtil.getStickerAddOn(packDir);
            if (stickerAddOn == null) {
                continue;
            }
            StickerPack stickerPack = stickerAddOn.getStickerPack();
            stickerAddOn.setLock(StickerUtil.isStickerPackShouldLock(context, stickerPack));
            List<Sticker> stickerList = stickerPack.getStickers();
            for (Sticker sticker : stickerList) {
                if (sticker == null) {
                    continue;
                }
                String imageSuffix = StickerUtil.getSuffix(sticker.getFullUrl());
                // The local path is the pack folder, then /sticker/, then the id and the suffix of
                // the full URL. For id 30 in folder P with suffix S this gives P/sticker/30S.
                // Whether the file exists is not checked here.
                sticker.setLocalUrl(packDir.getPath() + "/sticker/" + sticker.getId() + imageSuffix);
            }
            list.add(stickerAddOn);
        }
        return list;
    }

}

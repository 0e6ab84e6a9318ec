package com.lorvidor.android.keyboard.ui.sticker;

import java.io.File;
import java.io.Serializable;
import java.util.Comparator;

/**
 * @attention 有指定index的以index为准，否则以修改时间为准
 */
public class StickerAddOnComparator implements Serializable, Comparator<StickerAddOn> {

    static final long serialVersionUID = 1276823L;

    public StickerAddOnComparator() {
        // Sets a process-wide system property each time a comparator is constructed, so the
        // setting reaches beyond this class.
        System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
    }

    @Override
    public int compare(StickerAddOn first, StickerAddOn second) {
        // Null entries sort after all others.
        if(first == null && second == null){
            return 0;
        } if(first == null){
            return 1;
        } if(second == null){
            return -1;
        }

        // With the same index, the more recently modified directory comes first; e.g. times 2000
        // and 1000 put the 2000 one first.
        if(first.getIndex() == second.getIndex()){
            String firstPath = first.getFilePath();
            String secondPath = second.getFilePath();
            long firstTime = new File(firstPath).lastModified();
            long secondTime = new File(secondPath).lastModified();
            return Long.compare(secondTime, firstTime);
        }

        // Otherwise the lower index comes first, so a pack with DEFAULT_INDEX (not yet in the saved
        // order) comes before the sorted ones.
        return first.getIndex() - second.getIndex();
    }
}

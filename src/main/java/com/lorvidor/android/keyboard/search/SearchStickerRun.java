/*
 * Starts a sticker search either from text that was just committed or from the text around the
 * cursor. A caller sets the inputs with bindData and then runs it. run reads the current language
 * and continues only for English or a language with an effective dictionary. It then picks a path
 * by the from value and hands the search text to the StickerSearchManager singleton. Because
 * bindData overwrites every field, one instance can be rebound and run again.
 */
package com.lorvidor.android.keyboard.search;

import android.text.TextUtils;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.RichInputConnection;
import com.android.inputmethod.latin.WordComposer;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.utils.LanguageUtil;

public class SearchStickerRun implements Runnable {

    /**
     * 0 提交表情
     * 1 缓存表情
     */
    private int from = 0;
    private RichInputConnection connection;
    private LatinIME latinIME;
    private WordComposer wordComposer;
    private String commitText;

    public void bindData(int from, String commitText, RichInputConnection connection, LatinIME latinIME, WordComposer wordComposer) {
        this.from = from;
        this.connection = connection;
        this.latinIME = latinIME;
        this.wordComposer = wordComposer;
        this.commitText = commitText;
    }

    @Override
    public void run() {
        String language = KiwiApplication.getCurrentLanguage(KiwiApplication.getContext());
        // Without a current language no search is made at all.
        if (TextUtils.isEmpty(language)) {
            return;
        }

        if (language.equals("en") || language.equals("en_us") || LanguageUtil.isEffectiveDictionary(KiwiApplication.getContext(), language)) {
            // A from value other than 0 or 1 falls through both branches and does nothing.
            if(from == 1) {
                cacheRun();
            }else if(from == 0){
                commitRun();
            }
        }
    }

    //提交表情，提交的文本会被用来查询表情
    private void commitRun() {
        // The committed text itself is the search text, so an empty commit or a missing connection
        // or IME ends here.
        if(TextUtils.isEmpty(commitText) || connection == null || latinIME == null){
            return;
        }
        StickerSearchManager.getInstance().searchSticker(wordComposer,connection,commitText,latinIME);
    }

    //缓存表情，捕捉当前输入框中单词
    private void cacheRun() {
        if (connection == null || wordComposer == null || latinIME == null) {
            return;
        }

        // No search is made while the composer is in batch mode.
        if(wordComposer.isBatchMode()){
            return;
        }

        // Reads up to 1024 characters on each side of the cursor and joins them. For "hel|lo" the
        // search text becomes "hello". With one side empty only the other side is used.
        CharSequence before = connection.getTextBeforeCursor(1024, 0);
        CharSequence after = connection.getTextAfterCursor(1024, 0);
        boolean isBeforeEmpty = TextUtils.isEmpty(before);
        boolean isAfterEmpty = TextUtils.isEmpty(after);
        String searchWords = "";
        if (!isBeforeEmpty || !isAfterEmpty) {
            if (isBeforeEmpty) {
                searchWords = after.toString();
            } else if (isAfterEmpty) {
                searchWords = before.toString();
            } else {
                searchWords = before.toString() + after.toString();
            }
        }

        // When both sides are empty, the word in the composer is used instead.
        if (TextUtils.isEmpty(searchWords)) {
            searchWords = wordComposer.getTypedWord();
        }

        StickerSearchManager.getInstance().searchSticker(wordComposer, connection, searchWords, latinIME);
    }


}

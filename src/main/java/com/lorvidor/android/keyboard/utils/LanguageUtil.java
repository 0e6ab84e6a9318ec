/*
 * Looks up keyboard layout names for a language key in a bundled JSON asset, maps layout names to
 * layout-set names, and checks, locates and requests downloads of dictionaries. getListByKey
 * caches the asset text in the static JSON_STR and releaseJson clears it, so calls between those
 * two reuse one read. getDictionaryLocale turns a locale into a dictionary code, which
 * isEffectiveDictionary compares against a lazily filled static list and isDictionaryExists turns
 * into a file path; startDownloadDictionary hands the raw locale to DownloadService.
 */
package com.lorvidor.android.keyboard.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.lorvidor.android.keyboard.R;
import com.lorvidor.android.keyboard.service.DownloadService;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class LanguageUtil {

    /**
     * Holds the whole asset text while cached; null or empty means the next getListByKey reads the
     * asset again.
     */
    public static String JSON_STR;

    //在json文件中的字段默认值
    public static List<String> EMPTY_LAYOUT = new ArrayList<String>(0);

    /**
     * Filled by the first isEffectiveDictionary call that finds it empty.
     */
    public static List<String> EFFECTIVE_DICTIONARY = new ArrayList<String>();

    /**
     * Reads the asset line by line and joins the lines with no separator, which is harmless for
     * JSON. On an IOException it logs and returns whatever was read, possibly an empty string that
     * later fails to parse.
     */
    private static String getJson(Context context, String fileName) {

        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /** 调用时获取json里面的数据，但用过后要调releaseJson方法来释放内存 */
    public static List<String> getListByKey(Context context, String key) {
        // An empty read leaves JSON_STR empty, so the asset is reopened on every call until a read
        // returns text.
        if (JSON_STR==null || JSON_STR.length()==0) {
            JSON_STR = getJson(context, "languages_to_keyboard_layout_names_map.json");
        }
        try {
            JSONObject jsonObject = new JSONObject(JSON_STR);
            // A missing key makes getJSONArray throw, and a non-string element makes the cast
            // throw ClassCastException; both are caught below and yield EMPTY_LAYOUT.
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            if (jsonArray == null || jsonArray.length() == 0) {
                // The same shared EMPTY_LAYOUT instance is returned for every empty or failed
                // lookup, while a successful lookup gets a fresh list.
                return EMPTY_LAYOUT;
            }
            List<String> resultlist = new ArrayList<String>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String value = (String) jsonArray.get(i);
                resultlist.add(value);
            }

            return resultlist;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return EMPTY_LAYOUT;
    }

    /** 释放json串，释放内存 */
    public static void releaseJson() {
        JSON_STR = null;
    }

    /** 获取运算符生成的keyboard layout name 对应的名字 */
    public static String getKeyboardLayoutSetName(String base) {
        // base must be non-null. Matching uses the Locale.ROOT lower-case form, so "Farsi" becomes
        // "farsi" and maps to "persian", while an unmatched "English" comes back as "english".
        String lowerCase = base.toLowerCase(Locale.ROOT);
        if (lowerCase.equals("russian_compact")||lowerCase.equals("ukrainian")) {
            return "east_slavic";
        } else if (lowerCase.equals("macedonian")||lowerCase.equals("serbian_cyrillic")) {
            return "south_slavic";
        } else if (lowerCase.equals("nepali"))  {
            return "nepali_romanized";
        } else if (lowerCase.equals("qwerty(ñ)")||lowerCase.equals("qwerty(ç)")) {
            return "spanish";
        } else if (lowerCase.equals("qwerty(æ)")||lowerCase.equals("qwerty(å)")) {
            return "nordic";
        } else if (lowerCase.equals("qwerty(ä)")||lowerCase.equals("qwertz(à)")) {
            return "swiss";
        } else if (lowerCase.equals("qüerty")) {
            return "az_qu";
        } else if (lowerCase.equals("farsi")) {
            return "persian";
        } else if (lowerCase.equals("tr")) {
            return "turkish";
        } else{
            return lowerCase;
        }
    }

    //判断该字典是否是有效字典
    public static boolean isEffectiveDictionary(Context context, String locale){
        // True only when getDictionaryLocale maps the locale to one of the six codes cached in
        // EFFECTIVE_DICTIONARY.
        if (TextUtils.isEmpty(locale) || null == context) {
            return false;
        }
        context = context.getApplicationContext();
        String langCountry = getDictionaryLocale(context, locale);
        // The six codes are read from resources only while the list is empty, so only the first
        // call does the lookups.
        if (EFFECTIVE_DICTIONARY.size() == 0) {
            EFFECTIVE_DICTIONARY.add(context.getResources().getString(R.string.effective_dictionary_de));
            EFFECTIVE_DICTIONARY.add(context.getResources().getString(R.string.effective_dictionary_fr));
            EFFECTIVE_DICTIONARY.add(context.getResources().getString(R.string.effective_dictionary_it));
            EFFECTIVE_DICTIONARY.add(context.getResources().getString(R.string.effective_dictionary_ru));
            EFFECTIVE_DICTIONARY.add(context.getResources().getString(R.string.effective_dictionary_es));
            EFFECTIVE_DICTIONARY.add(context.getResources().getString(R.string.effective_dictionary_pt_br));
        }
            if (EFFECTIVE_DICTIONARY.contains(langCountry)) {
                return true;
            }

        return false;
    }

    /**
     * Checks for the dictionary file at the disk cache dir + "/" + the file name for the code that
     * getDictionaryLocale derives.
     */
    public static boolean isDictionaryExists(Context context, String locale){
        if (TextUtils.isEmpty(locale) || null == context) {
            return false;
        }
        String langCountry = getDictionaryLocale(context, locale);
        // The file name comes from the derived code, not the raw locale, so locales that map to
        // the same code share one dictionary file.
        String finalDiskCachePath = DictionaryUtil.getDiskCacheDir(context.getApplicationContext()) + "/" + DictionaryUtil.getDictFileName(langCountry);
        if(new File(finalDiskCachePath).exists()){
            return true;
        }else{
            return false;
        }
    }

     //开始下载字典
    public static void startDownloadDictionary(Context context, String locale){
        // The locale travels to DownloadService in the "local" extra.
        context = context.getApplicationContext();
        // context must be non-null, since getApplicationContext is called on it just above; the
        // Intent and the service start both use the application context.
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("local", locale);
        context.startService(intent);
    }

    //判断下载地址
    public static String getDictionaryLocale(Context context, String locale){
        // Codes are tested in the order de, en, es, fr, it, pt, ru, and the first substring match
        // wins. en maps to en_us and pt to pt_br. Empty input gives null; no match returns the
        // locale unchanged.
        if (TextUtils.isEmpty(locale)) {
            return null;
        }
        if (locale.contains(context.getResources().getString(R.string.effective_dictionary_de))) {
            return context.getResources().getString(R.string.effective_dictionary_de);
        }
        if (locale.contains(context.getResources().getString(R.string.effective_dictionary_en))) {
            return context.getResources().getString(R.string.effective_dictionary_en_us);
        }
        if (locale.contains(context.getResources().getString(R.string.effective_dictionary_es))) {
            return context.getResources().getString(R.string.effective_dictionary_es);
        }
        if (locale.contains(context.getResources().getString(R.string.effective_dictionary_fr))) {
            return context.getResources().getString(R.string.effective_dictionary_fr);
        }
        if (locale.contains(context.getResources().getString(R.string.effective_dictionary_it))) {
            return context.getResources().getString(R.string.effective_dictionary_it);
        }
        if (locale.contains(context.getResources().getString(R.string.effective_dictionary_pt))) {
            return context.getResources().getString(R.string.effective_dictionary_pt_br);
        }
        if (locale.contains(context.getResources().getString(R.string.effective_dictionary_ru))) {
            return context.getResources().getString(R.string.effective_dictionary_ru);
        }
        // A locale with no listed code passes through unchanged, so isDictionaryExists then builds
        // the file name from the raw locale.
        return locale;
    }
}

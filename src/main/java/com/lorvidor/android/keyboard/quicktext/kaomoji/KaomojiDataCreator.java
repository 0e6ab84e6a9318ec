/*
 * Builds the kaomoji categories from the bundled asset kaomoji/kaomoji.json, which is a JSON array
 * of objects, each with a category_name and a values array of strings. Each known English category
 * name is swapped for its localized string resource, and the values become the category's list. An
 * IO or JSON error stops parsing and returns the categories built up to that point, so callers can
 * get a partial or empty list but never null.
 */
package com.lorvidor.android.keyboard.quicktext.kaomoji;

import android.content.Context;
import android.text.TextUtils;

import com.lorvidor.android.keyboard.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KaomojiDataCreator {
    public KaomojiDataCreator() {
    }
    /**
     * Opens the asset, reads it fully, then parses it; an empty file returns an empty list.
     */
    public static List<Kaomoji> create(Context context) {
        List<Kaomoji> kaomojis = new ArrayList<>();

        try {
            InputStream inputStream = context.getAssets().open("kaomoji/kaomoji.json");
            String data = inputStreamToString(inputStream);
            // Skips parsing when the read produced nothing, which also covers a read that failed
            // inside inputStreamToString.
            if(!TextUtils.isEmpty(data)) {

                JSONArray jsonArray = new JSONArray(data);
                for (int i=0;i<jsonArray.length();i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject!=null) {
                        Kaomoji kaomoji = new Kaomoji();

                        // Matches the English names exactly; a name outside these cases leaves the
                        // Kaomoji's name unset, and the category is still added with its values. A
                        // missing category_name throws and ends the whole parse.
                        switch (jsonObject.getString("category_name")) {
                            case "Excited":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_excited));
                                break;
                            case "Happy":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_happy));
                                break;
                            case "Love":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_love));
                                break;
                            case "Anger":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_anger));
                                break;
                            case "Sadness":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_sadness));
                                break;
                            case "Doubt":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_doubt));
                                break;
                            case "Surprise":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_surprise));
                                break;
                            case "Kissing":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_kissing));
                                break;
                            case "Crying":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_crying));
                                break;
                            case "Greeting":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_greeting));
                                break;
                            case "Winking":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_winking));
                                break;
                            case "Sleeping":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_sleeping));
                                break;
                            case "Music":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_music));
                                break;
                            case "Birthday":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_birthday));
                                break;
                            case "Christmas":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_christmas));
                                break;
                            // The key uses a right single quotation mark, not an ASCII apostrophe,
                            // so the JSON must spell it the same way.
                            case "New Year\u2019s":
                                kaomoji.setName(context.getString(R.string.kaomoji_category_new_year));
                                break;
                        }

                        // A missing or non-array values field throws JSONException, which drops
                        // this category and every one after it.
                        JSONArray valuesArray = jsonObject.getJSONArray("values");
                        List<String> values = new ArrayList<>();
                        for (int j=0;j<valuesArray.length();j++) {
                            values.add(valuesArray.getString(j));
                        }
                        kaomoji.setList(values);
                        kaomojis.add(kaomoji);
                    }
                }
            }


        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return kaomojis;
    }

    /**
     * readLine removes line breaks and the lines are joined with no separator, which is harmless
     * for JSON because raw line breaks can't appear inside its strings. A read error returns
     * whatever was read before it.
     */
    private static String inputStreamToString(InputStream inputStream){
        String line;
        StringBuilder builder = new StringBuilder();
        BufferedReader bReader = null;
        try {
            bReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            while ((line = bReader.readLine()) != null){
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bReader != null) {
                try {
                    // Closing the reader also closes the asset stream it wraps.
                    bReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.toString();
    }
}

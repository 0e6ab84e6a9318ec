/*
 * Supplies two parallel, fixed-order lists for the GIF picker: display labels resolved from string
 * resources through the given Context, and plain search phrases. Both lists hold 62 entries in the
 * same order, so position i of one belongs with position i of the other. For example, index 0
 * pairs the trending label with "Trending" and index 1 pairs the wow label with "wow". Neither
 * method keeps any state, so each call builds fresh lists.
 */
package com.lorvidor.android.keyboard.quicktext.gif;

import android.content.Context;

import com.lorvidor.android.keyboard.R;

import java.util.Arrays;
import java.util.List;

/**
 * Has only static methods and no fields, so nothing is cached between calls.
 */
public class GifCategoryProvider {

  /**
   * Resolves each label with context.getString at call time, so the text follows the locale and
   * configuration of the Context passed in. A Context for another locale yields differently
   * translated labels in the same order. The list comes from Arrays.asList and is fixed-size: set
   * works, but add, remove or clear throw UnsupportedOperationException.
   */
  public static List<String> getAllGifCategories(Context context) {
    // This order must match getAllGifSearchTerms entry for entry. Inserting, removing or
    // reordering a label without the same change there shifts every later label onto the wrong
    // search phrase.
    return Arrays.asList(
            context.getString(R.string.gif_category_trending),
            context.getString(R.string.gif_category_wow),
            context.getString(R.string.gif_category_ths),
            context.getString(R.string.gif_category_sorry),
            context.getString(R.string.gif_category_clapping),
            context.getString(R.string.gif_category_five),
            context.getString(R.string.gif_category_thumb),
            context.getString(R.string.gif_category_cool),
            context.getString(R.string.gif_category_ygt),
            context.getString(R.string.gif_category_ew),
            context.getString(R.string.gif_category_omg),
            context.getString(R.string.gif_category_win),
            context.getString(R.string.gif_category_no),
            context.getString(R.string.gif_category_yes),
            context.getString(R.string.gif_category_idk),
            context.getString(R.string.gif_category_agree),
            context.getString(R.string.gif_category_shrug),
            context.getString(R.string.gif_category_duh),
            context.getString(R.string.gif_category_excuse_me),
            context.getString(R.string.gif_category_what),
            context.getString(R.string.gif_category_ouch),
            context.getString(R.string.gif_category_aww),
            context.getString(R.string.gif_category_awkward),
            context.getString(R.string.gif_category_crazy),
            context.getString(R.string.gif_category_creep),
            context.getString(R.string.gif_category_wink),
            context.getString(R.string.gif_category_smile),
            context.getString(R.string.gif_category_happy),
            context.getString(R.string.gif_category_angry),
            context.getString(R.string.gif_category_sad),
            context.getString(R.string.gif_category_shocked),
            context.getString(R.string.gif_category_nervous),
            context.getString(R.string.gif_category_scared),
            context.getString(R.string.gif_category_relaxed),
            context.getString(R.string.gif_category_bored),
            context.getString(R.string.gif_category_hungry),
            context.getString(R.string.gif_category_sleepy),
            context.getString(R.string.gif_category_sick),
            context.getString(R.string.gif_category_mic_drop),
            context.getString(R.string.gif_category_dance),
            context.getString(R.string.gif_category_cheers),
            context.getString(R.string.gif_category_party),
            context.getString(R.string.gif_category_yikes),
            context.getString(R.string.gif_category_flirty),
            context.getString(R.string.gif_category_lol),
            context.getString(R.string.gif_category_crying),
            context.getString(R.string.gif_category_oops),
            context.getString(R.string.gif_category_seriously),
            context.getString(R.string.gif_category_good),
            context.getString(R.string.gif_category_please),
            context.getString(R.string.gif_category_stop),
            context.getString(R.string.gif_category_miss_you),
            context.getString(R.string.gif_category_hello),
            context.getString(R.string.gif_category_hugs),
            context.getString(R.string.gif_category_kiss),
            context.getString(R.string.gif_category_bye),
            context.getString(R.string.gif_category_goodnight),
            context.getString(R.string.gif_category_waiting),
            context.getString(R.string.gif_category_loser),
            context.getString(R.string.gif_category_kittens),
            context.getString(R.string.gif_category_puppies),
            context.getString(R.string.gif_category_done)
    );
  }

  /**
   * Returns fixed, untranslated query phrases, so unlike the labels they do not depend on locale
   * and need no Context. The list is fixed-size, as in getAllGifCategories.
   */
  public static List<String> getAllGifSearchTerms() {
    // The first entry matters beyond being a query. GifPagerAdapter.requestData compares each term
    // with "Trending" ignoring case and sends a match to the trending endpoint instead of a
    // search, so changing its spelling turns that page into an ordinary search for the word.
    return Arrays.asList(
            "Trending",
            "wow",
            "thank you",
            "sorry",
            "clapping",
            "high five",
            "thumbs up",
            "cool",
            "you got this",
            "ew",
            "omg",
            "win",
            "no",
            "yes",
            "idk",
            "agree",
            "shrug",
            "duh",
            "excuse me",
            "what",
            "ouch",
            "aww",
            "awkward",
            "crazy",
            "creep",
            "wink",
            "smile",
            "happy",
            "angry",
            "sad",
            "shocked",
            "nervous",
            "scared",
            "relaxed",
            "bored",
            "hungry",
            "sleepy",
            "sick",
            "mic drop",
            "dance",
            "cheers",
            "party",
            "yikes",
            "flirty",
            "lol",
            "crying",
            "oops",
            "seriously",
            "good",
            "please",
            "stop",
            "miss you",
            "hello",
            "hugs",
            "kiss",
            "bye",
            "goodnight",
            "waiting",
            "loser",
            "kittens",
            "puppies",
            "done"
    );
  }
}

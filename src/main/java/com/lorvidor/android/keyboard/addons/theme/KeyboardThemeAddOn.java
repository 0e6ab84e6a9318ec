/*
 * Wraps one keyboard theme from an add-on package and resolves the theme's per-component style
 * resource ids once, in the constructor, from the theme style. The remaining values (sound,
 * dynamic background and font path) are taken as passed in. Getters expose the resolved ids, where
 * 0 means the theme does not set that style.
 */
package com.lorvidor.android.keyboard.addons.theme;

import android.content.Context;
import android.content.res.TypedArray;

import com.android.inputmethod.latin.R;
import com.lorvidor.android.keyboard.addons.AddOnImpl;
import com.lorvidor.android.keyboard.utils.ThemeTypedArrayUtils;

public class KeyboardThemeAddOn extends AddOnImpl {
    /**
     * Style resource in the package context whose attributes supply every component style id
     * below.
     */
    private final int mThemeResId;
    private int mSuggestionWordResId;
    private int mSuggestionStripViewResId;
    private int mMoreKeysKeyboardViewResId;
    private int mMoreKeysKeyboardResId;
    private int mInputViewResId;
    private int mKeyboardResId;
    private int mKeyboardViewResId;
    private int mMainKeyboardViewResId;
    private int mMoreKeysKeyboardViewForActionResId;
    private int mSettingPaletteViewResId;

	private final int mSoundResId;
	private final int mDynamicBackgroundResId;
	private final CharSequence mFontPath;

    public KeyboardThemeAddOn(Context androidContext, Context packageContext, CharSequence id, CharSequence name, int themeResId,
							  int soundResId, int dynamicBackgroundResId,
							  CharSequence fontPath, boolean sortable, CharSequence description, int index) {
        super(androidContext, packageContext, id, name, description, sortable, index);
        mThemeResId = themeResId;
		// The local KeyboardTheme attribute array goes through the add-on's resource mapping
		// before it is resolved against the package context; the R.styleable index constants used
		// below are still the local ones.
		TypedArray a = packageContext.obtainStyledAttributes(mThemeResId, getResourceMapping().getRemoteStyleableArrayFromLocal(R.styleable.KeyboardTheme));
		// Each getResourceId returns 0 when the theme leaves that attribute unset.
		mInputViewResId = a.getResourceId(R.styleable.KeyboardTheme_inputViewStyle,0);
		mSuggestionStripViewResId = a.getResourceId(R.styleable.KeyboardTheme_suggestionStripViewStyle,0);
		mMoreKeysKeyboardViewResId = a.getResourceId(R.styleable.KeyboardTheme_moreKeysKeyboardViewStyle,0);
		mMoreKeysKeyboardResId = a.getResourceId(R.styleable.KeyboardTheme_moreKeysKeyboardStyle,0);
		mSuggestionWordResId = a.getResourceId(R.styleable.KeyboardTheme_suggestionWordStyle,0);
		mKeyboardResId = a.getResourceId(R.styleable.KeyboardTheme_keyboardStyle,0);
        mKeyboardViewResId = a.getResourceId(R.styleable.KeyboardTheme_keyboardViewStyle,0);
        mMainKeyboardViewResId = a.getResourceId(R.styleable.KeyboardTheme_mainKeyboardViewStyle,0);
        mMoreKeysKeyboardViewForActionResId = a.getResourceId(R.styleable.KeyboardTheme_moreKeysKeyboardViewActionStyle,0);
		// older theme packages may not define this attribute
		if (ThemeTypedArrayUtils.isAttrExist(packageContext,"svPreSettingPalettesViewStyle")){
			mSettingPaletteViewResId = a.getResourceId(R.styleable.KeyboardTheme_svPreSettingPalettesViewStyle,0);
		}
		// Recycled only after the last read; the TypedArray must not be used afterwards.
		a.recycle();
        // These three values come from the caller, not from the theme style.
        this.mSoundResId = soundResId;
		this.mDynamicBackgroundResId = dynamicBackgroundResId;
        this.mFontPath = fontPath;
    }

    public int getThemeResId() {return mThemeResId;}
    public int getSuggestionWordResId()
    {
        return mSuggestionWordResId;
    }
    public int getSuggestionStripViewResId()
    {
        return mSuggestionStripViewResId;
    }
    public int getMoreKeysKeyboardViewResId()
    {
        return mMoreKeysKeyboardViewResId;
    }
    public int getMoreKeysKeyboardResId()
    {
        return mMoreKeysKeyboardResId;
    }
    public int getInputViewResId()
    {
        return mInputViewResId;
    }
    public int getKeyboardResId()
    {
        return mKeyboardResId;
    }
    public int getKeyboardViewResId(){
        return mKeyboardViewResId;
    }
    public int getMainKeyboardViewResId(){
        return mMainKeyboardViewResId;
    }
    public int getSoundResId() {
        return mSoundResId;
    }
	public int getDynamicBackgroundResId(){return mDynamicBackgroundResId;}
    public CharSequence getFontPath() {
        return mFontPath;
    }
    public int getSettingPaletteViewResId() {
        return mSettingPaletteViewResId;
    }

    @Override
    public String toString() {
        // Lists the style ids read from the theme and leaves out the sound, dynamic background,
        // font path and palette id.
        return "KeyboardThemeAddOn{" +
                "mThemeResId=" + mThemeResId +
                ", mSuggestionWordResId=" + mSuggestionWordResId +
                ", mSuggestionStripViewResId=" + mSuggestionStripViewResId +
                ", mMoreKeysKeyboardViewResId=" + mMoreKeysKeyboardViewResId +
                ", mMoreKeysKeyboardResId=" + mMoreKeysKeyboardResId +
                ", mInputViewResId=" + mInputViewResId +
                ", mKeyboardResId=" + mKeyboardResId +
                ", mKeyboardViewResId=" + mKeyboardViewResId +
                ", mMainKeyboardViewResId=" + mMainKeyboardViewResId +
                ", mMoreKeysKeyboardViewForActionResId=" + mMoreKeysKeyboardViewForActionResId +
                '}';
    }
}

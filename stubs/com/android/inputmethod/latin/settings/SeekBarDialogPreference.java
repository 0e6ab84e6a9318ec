/*
 * Part of the keyboard engine stand-in's settings pages: a preference kept as an int from 0 to
 * 100, set with a seek bar in its dialog (the key sound volume, settings_key_sound_size).
 */
package com.android.inputmethod.latin.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.android.inputmethod.latin.R;

public class SeekBarDialogPreference extends DialogPreference {
    /**
     * The range is fixed at 0 to 100 and the value is saved by the preference itself, while the
     * engine's preference reads min, max and step from XML and saves through a value proxy.
     */
    private static final int MAX_VALUE = 100;

    private SeekBar mSeekBar;
    private int mValue;

    public SeekBarDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        setValue(restorePersistedValue ? getPersistedInt(mValue) : (Integer) defaultValue);
    }

    @Override
    protected View onCreateDialogView() {
        mSeekBar = new SeekBar(getContext());
        mSeekBar.setMax(MAX_VALUE);
        mSeekBar.setProgress(mValue);
        FrameLayout frame = new FrameLayout(getContext());
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.engine_dialog_padding);
        frame.setPadding(padding, padding, padding, padding);
        frame.addView(mSeekBar);
        return frame;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        int value = mSeekBar.getProgress();
        if (positiveResult && callChangeListener(value)) {
            setValue(value);
        }
    }

    private void setValue(int value) {
        mValue = value;
        persistInt(value);
        setSummary(getContext().getString(R.string.engine_prefs_percent, value));
    }
}

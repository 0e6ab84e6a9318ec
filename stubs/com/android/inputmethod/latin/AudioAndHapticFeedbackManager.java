/*
 * Stand-in for the keyboard engine's AudioAndHapticFeedbackManager: the key press sound and
 * vibration. The sound is the one chosen in the app (utils/SharedPrefsUtil's current sound style
 * and sound package): a built-in sample, a theme package's "keyboard_theme_sound", or the system
 * key click for "default_system_sound". Sound and vibration follow the settings_key_sound_on,
 * settings_key_sound_size and settings_key_vibrate_on_key_press_duration preferences.
 */
package com.android.inputmethod.latin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.android.inputmethod.latin.settings.Settings;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

public final class AudioAndHapticFeedbackManager {
    private static final AudioAndHapticFeedbackManager sInstance = new AudioAndHapticFeedbackManager();

    private Context mContext;
    private AudioManager mAudioManager;
    /** Holds the chosen sample; null when the system key click is used. */
    private SoundPool mSoundPool;
    private int mSoundId;

    private AudioAndHapticFeedbackManager() {
    }

    public static AudioAndHapticFeedbackManager getInstance() {
        return sInstance;
    }

    public static void init(Context context) {
        sInstance.mContext = context.getApplicationContext();
        sInstance.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        sInstance.setAudioFeedbackSound();
    }

    /**
     * Loads the sound chosen in the app. Does nothing before init.
     */
    public void setAudioFeedbackSound() {
        if (mContext == null) {
            return;
        }
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        String ownPackage = mContext.getPackageName();
        String soundPackage = SharedPrefsUtil.getPrefCurrentKeyboardSoundPackage(mContext, ownPackage);
        Context soundContext = mContext;
        int soundResId = 0;
        if (!ownPackage.equals(soundPackage)) {
            try {
                soundContext = mContext.createPackageContext(soundPackage, 0);
                soundResId = soundContext.getResources().getIdentifier("keyboard_theme_sound", "raw", soundPackage);
            } catch (PackageManager.NameNotFoundException e) {
                // the theme package is gone: the system key click plays
                soundResId = 0;
            }
        } else {
            switch (SharedPrefsUtil.getKeyboardSoundName(mContext, "default_system_sound")) {
                case "Typewriter":
                    soundResId = R.raw.type_writer;
                    break;
                case "Piano":
                    soundResId = R.raw.piano;
                    break;
                case "OS X":
                    soundResId = R.raw.ios;
                    break;
                case "Water":
                    soundResId = R.raw.water_drop;
                    break;
                default:
                    break;
            }
        }
        if (soundResId != 0) {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
            mSoundId = mSoundPool.load(soundContext, soundResId, 1);
        }
    }

    /**
     * Vibrates and plays the key sound for a press of the key with the given code, as the
     * preferences say.
     */
    public void performHapticAndAudioFeedback(int code, View view) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        Resources res = mContext.getResources();
        if (view != null && Settings.readVibrationEnabled(prefs, res)) {
            // The vibration here is always the platform's keyboard tap and no duration is read,
            // unlike the engine's manager, which vibrates for the set duration when one is set.
            view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
        }
        // Only the sound preference decides here and the ringer mode is not read, unlike the
        // engine's manager, which plays no key sound unless the ringer mode is normal.
        if (!Settings.readKeypressSoundEnabled(prefs, res)) {
            return;
        }
        float volume = Settings.readKeypressSoundVolume(prefs, res);
        if (mSoundPool != null) {
            mSoundPool.play(mSoundId, volume, volume, 1, 0, 1f);
            return;
        }
        int effect;
        switch (code) {
            case LatinIME.CODE_DELETE:
                effect = AudioManager.FX_KEYPRESS_DELETE;
                break;
            case LatinIME.CODE_ENTER:
                effect = AudioManager.FX_KEYPRESS_RETURN;
                break;
            case LatinIME.CODE_SPACE:
                effect = AudioManager.FX_KEYPRESS_SPACEBAR;
                break;
            default:
                effect = AudioManager.FX_KEYPRESS_STANDARD;
                break;
        }
        mAudioManager.playSoundEffect(effect, volume);
    }
}

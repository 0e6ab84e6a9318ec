/*
 * A full-size overlay that moves a gesture image sideways on a loop and, on each pass, shows the
 * display name of the next enabled input language. init inflates the guide layout into the view,
 * and setTipText fills in the tip. startGuideAnimation does nothing unless at least two of the
 * current subtypes are enabled through their language_enabled_ preference keys. The label cycle
 * starts at the subtype in use and wraps around the enabled list. isMultilingual runs the same
 * subtype check without touching any view, and detaching from the window cancels the loop.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodSubtype;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.inputmethod.latin.RichInputMethodSubtype;
import com.android.inputmethod.latin.settings.Settings;
import com.android.inputmethod.latin.utils.AdditionalSubtypeUtils;
import com.lorvidor.android.keyboard.KiwiApplication;
import com.lorvidor.android.keyboard.R;

import java.util.ArrayList;
import java.util.List;

public class LanguageGuide extends RelativeLayout {

    private ImageView gestureView;
    private TextView languageView;
    private TextView languageTipView;
    private Context mContext;
    private Animation translateAnimation;
    /**
     * Index into the enabled subtype list of the label now shown; advanced on each animation
     * repeat.
     */
    private int position;
    public LanguageGuide(Context context) {
        super(context);
        init(context);
    }

    public LanguageGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LanguageGuide(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        // Inflated with no parent, then added with explicit MATCH_PARENT parameters centered in
        // this layout, so the guide fills the view.
        RelativeLayout root = (RelativeLayout)View.inflate(mContext,
                R.layout.keyboard_language_guide, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(root, lp);
        gestureView = root.findViewById(R.id.gesture);
        languageView = root.findViewById(R.id.language);
        languageTipView = root.findViewById(R.id.tip);
    }

    public void setTipText(String text) {
        // Null or empty text is ignored, leaving whatever tip is already shown.
        if (TextUtils.isEmpty(text)) return;
        languageTipView.setText(text);
    }

    public void startGuideAnimation(float fromXDelta, float toXDelta) {
        // Multilingual
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(KiwiApplication.getContext());
        InputMethodSubtype[] subtypes = AdditionalSubtypeUtils.createAdditionalSubtypesArray(
                Settings.readCurrentSubtypes(preferences,
                        KiwiApplication.getContext().getResources()));

        // Fewer than two configured subtypes leaves nothing to switch between, so no animation
        // starts.
        if (subtypes == null || subtypes.length < 2) {
            return;
        }

        // enabled multi-lingual
        List<InputMethodSubtype> enabledSubtypes = new ArrayList<>();
        for(InputMethodSubtype subtype : subtypes) {
            if (isLanguageEnabled(subtype.getLocale())) {
                enabledSubtypes.add(subtype);
            }
        }

        // Both thresholds must pass: for example, three configured subtypes with only one enabled
        // still return here.
        if (enabledSubtypes.size() <= 1) {
            return;
        }

        // The language in use picks the label shown first. Each repeat then steps through
        // enabledSubtypes starting from its index there.
        position = Settings.readCurrentSubtypesPosition(preferences,
                KiwiApplication.getContext().getResources());
        // indexOf gives -1 when the subtype in use is not enabled, and max turns that into 0.
        // Example: subtypes en, fr, de with en and de enabled and de in use gives position 1; the
        // first repeat makes it 2, which wraps to 0 and shows en.
        position = Math.max(0, enabledSubtypes.indexOf(subtypes[position]));
        final RichInputMethodSubtype currentInputMethodSubtype
                = new RichInputMethodSubtype(enabledSubtypes.get(position));
        // The animation is built only on the first call; later calls reuse it, keeping the first
        // call's deltas and the first label captured for onAnimationStart, while position is
        // recomputed on every call.
        if (translateAnimation == null) {
            translateAnimation = new TranslateAnimation(fromXDelta, toXDelta, 0, 0);
            translateAnimation.setDuration(1500);
            // Each pass lasts 1500 ms and moves only along X, with Y held at 0; the loop runs
            // until it is canceled.
            translateAnimation.setRepeatCount(Animation.INFINITE);
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (languageView == null) return;
                    languageView.setText(currentInputMethodSubtype.getMiddleDisplayName());
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (languageView == null) return;
                    position ++;
                    if (position >= enabledSubtypes.size()) {
                        position = 0;
                    }
                    RichInputMethodSubtype currentInputMethodSubtype
                            = new RichInputMethodSubtype(enabledSubtypes.get(position));
                    languageView.setText(currentInputMethodSubtype.getMiddleDisplayName());
                }
            });
        }
        gestureView.startAnimation(translateAnimation);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the endless loop so it does not keep running once the view has left the window.
        if (translateAnimation !=  null) {
            translateAnimation.cancel();
        }
    }
    /**
     * A language counts as enabled only when the key language_enabled_ followed by the locale is
     * stored as true; a missing key means disabled.
     */
    public static boolean isLanguageEnabled(CharSequence language) {
        return PreferenceManager.getDefaultSharedPreferences(KiwiApplication.getContext())
                .getBoolean("language_enabled_" + language, false);
    }

    /**
     * Repeats the two checks of startGuideAnimation, so callers can tell beforehand whether the
     * guide would animate.
     */
    public static boolean isMultilingual() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(KiwiApplication.getContext());
        InputMethodSubtype[] subtypes = AdditionalSubtypeUtils.createAdditionalSubtypesArray(
                Settings.readCurrentSubtypes(preferences,
                        KiwiApplication.getContext().getResources()));

        if (subtypes == null || subtypes.length < 2) {
            return false;
        }

        // enabled multi-lingual
        List<InputMethodSubtype> enabledSubtypes = new ArrayList<>();
        for(InputMethodSubtype subtype : subtypes) {
            if (isLanguageEnabled(subtype.getLocale())) {
                enabledSubtypes.add(subtype);
            }
        }
        return enabledSubtypes.size() > 1;
    }

}

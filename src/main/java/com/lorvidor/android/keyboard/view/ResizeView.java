/*
 * Shows a dimmed overlay over the keyboard with a white frame whose top edge marks a height scale
 * from 0.7 to 1.3, and lets a vertical drag anywhere move that edge. loadView must be called once
 * the view has layout params: it reads the saved scale and sets this view's height to the
 * keyboard's. ACTION_DOWN records the start point and scale, and each ACTION_MOVE maps the dragged
 * edge back to a scale through frameTop. ACTION_UP saves the scale, reports it to the listener and
 * detaches the view, while ACTION_CANCEL puts back the scale from the drag's start.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lorvidor.android.keyboard.listener.OnKeyboardHeightChangeListener;
import com.lorvidor.android.keyboard.utils.SharedPrefsUtil;

import java.util.Locale;

/**
 * Covers the keyboard while its height is being changed. A frame with a handle on its top edge
 * shows the keyboard's height, the full height of this view standing for the largest allowed
 * scale; dragging up or down anywhere moves the top edge. On release the new scale of the
 * default height is saved and reported, and this view removes itself.
 */
public class ResizeView extends View {
    /**
     * Where SharedPrefsUtil.setKeyboardHeightScale keeps the scale.
     */
    private static final String PREF_KEYBOARD_HEIGHT_SCALE = "pref_keyboard_height_scale";
    /**
     * Scale limits for a drag. At MAX_SCALE the frame fills the whole view; at MIN_SCALE its top
     * sits about 46% of the way down.
     */
    private static final float MIN_SCALE = 0.7f;
    private static final float MAX_SCALE = 1.3f;
    private static final int OVERLAY_COLOR = 0x99000000;

    private OnKeyboardHeightChangeListener mListener;
    private float mScale = 1f;
    private float mDownY;
    private float mDownScale;
    private final float mDensity;
    private final Paint mOverlayPaint = new Paint();
    private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public ResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mOverlayPaint.setColor(OVERLAY_COLOR);
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setStrokeWidth(2 * mDensity);
        mFramePaint.setColor(Color.WHITE);
        mHandlePaint.setColor(Color.WHITE);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(20 * mDensity);
    }

    public void setOnKeyboardHeightChangeListener(OnKeyboardHeightChangeListener listener) {
        mListener = listener;
    }

    /**
     * Takes the keyboard's current height in px: this view takes that height, and starts from
     * the saved scale.
     */
    public void loadView(int keyboardHeight) {
        // A missing preference gives 1, the default height.
        mScale = PreferenceManager.getDefaultSharedPreferences(getContext())
                .getFloat(PREF_KEYBOARD_HEIGHT_SCALE, 1f);
        // getLayoutParams() is used as returned, so the view must already be in a parent that gave
        // it layout params.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        layoutParams.height = keyboardHeight;
        setLayoutParams(layoutParams);
        invalidate();
    }

    /**
     * Y of the frame's top for a scale. The full height stands for MAX_SCALE, so in a 390 px view
     * scale 1 gives 390 × (1 − 1/1.3) = 90, scale 1.3 gives 0 and scale 0.7 gives 180.
     */
    private float frameTop(float scale) {
        return getHeight() * (1f - scale / MAX_SCALE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDownScale = mScale;
                // Returning true here claims the gesture, so the following MOVE, UP and CANCEL
                // events come to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Before layout the height is 0 and the division below would be by zero, so moves
                // are ignored then.
                if (getHeight() > 0) {
                    // The new top is measured from the drag's start rather than from the last
                    // event, and the next line inverts frameTop. Dragging up 39 px from scale 1 in
                    // a 390 px view gives top 51 and scale 1.3 × (1 − 51/390) ≈ 1.13.
                    float top = frameTop(mDownScale) + event.getY() - mDownY;
                    float scale = MAX_SCALE * (1f - top / getHeight());
                    mScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                SharedPrefsUtil.setKeyboardHeightScale(getContext(), mScale);
                if (mListener != null) {
                    mListener.onKeyboardHeightChanged(mScale);
                }
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(this);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture restores the scale from ACTION_DOWN and saves nothing.
                mScale = mDownScale;
                invalidate();
                return true;
            default:
                // Other actions are consumed too, so touches on this view never pass to views
                // beneath it.
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, mOverlayPaint);

        // Inset by half the stroke so the whole 2 dp stroke stays inside the view instead of being
        // clipped at its edges.
        float inset = mFramePaint.getStrokeWidth() / 2f;
        float top = frameTop(mScale);
        mRect.set(inset, top + inset, width - inset, height - inset);
        canvas.drawRect(mRect, mFramePaint);

        float handleHalfWidth = 24 * mDensity;
        float handleHeight = 4 * mDensity;
        // The handle is a 48 × 4 dp pill centred horizontally, 6 dp below the frame's top, so it
        // moves with the edge.
        float handleTop = top + 6 * mDensity;
        mRect.set(width / 2f - handleHalfWidth, handleTop, width / 2f + handleHalfWidth, handleTop + handleHeight);
        canvas.drawRoundRect(mRect, handleHeight / 2f, handleHeight / 2f, mHandlePaint);

        // Rounded percent: scale 1.13 shows 113%. The default locale decides the digits.
        String percent = String.format(Locale.getDefault(), "%d%%", Math.round(mScale * 100));
        Paint.FontMetrics metrics = mTextPaint.getFontMetrics();
        // Centred between the frame top and the view bottom. Shifting the baseline by half of
        // ascent plus descent puts the text's middle, not its baseline, at that point.
        canvas.drawText(percent, width / 2f, (top + height) / 2f - (metrics.ascent + metrics.descent) / 2f, mTextPaint);
    }
}

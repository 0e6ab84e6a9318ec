/*
 * Draws the image through an offscreen layer, clears everything outside a rounded rectangle in the
 * padded area, then strokes an optional border along that edge. The corner radius, border colour
 * and border width are set by the setters, and each setter invalidates so the next draw uses the
 * new values.
 */
package com.lorvidor.android.keyboard.view.roundimage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An ImageView whose image (the area inside the padding) has rounded corners, with an optional
 * border along that rounded edge. The background is drawn as is, so a padded background shows
 * around the image like a frame.
 */
public class RoundedImageView extends AppCompatImageView {
    private static final float DEFAULT_CORNER_RADIUS_DP = 4f;

    private float mCornerRadius;
    private float mBorderWidth;
    private final Paint mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mMaskPath = new Path();
    private final RectF mRect = new RectF();

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default radius of 4dp is converted to pixels with the screen density.
        mCornerRadius = DEFAULT_CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        // CLEAR erases whatever the mask path covers, leaving only the rounded area of the layer.
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // The border starts transparent, so a border width alone draws nothing until a colour is
        // set.
        mBorderPaint.setColor(Color.TRANSPARENT);
    }

    public void setCornerRadius(float cornerRadius) {
        mCornerRadius = cornerRadius;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
        invalidate();
    }

    public void setBorderWidth(float borderWidth) {
        mBorderWidth = borderWidth;
        mBorderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // With padding as large as the view there is no image area, so nothing is drawn, not even
        // the image.
        if (right <= left || bottom <= top) {
            return;
        }
        // The image is drawn into a layer whose corners outside the rounded rectangle are then
        // cleared, which keeps the rounded edge smooth.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        super.onDraw(canvas);
        mRect.set(left, top, right, bottom);
        mMaskPath.reset();
        mMaskPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Inverse winding fills everything outside the rounded rectangle, so the clear paint
        // removes only the corners and the padding.
        mMaskPath.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(mMaskPath, mMaskPaint);
        // Restoring composites the masked layer onto the canvas; the border is drawn after this so
        // it is not cleared.
        canvas.restoreToCount(saveCount);

        if (mBorderWidth > 0) {
            float half = mBorderWidth / 2;
            // A stroke is centred on its path, so the rectangle is inset by half the width to keep
            // the whole border inside the image area.
            mRect.set(left + half, top + half, right - half, bottom - half);
            // Shrinking the radius by the same half keeps the stroke concentric with the clipped
            // corner. It is floored at 0 so a wide border on a small radius gives square corners
            // instead of a negative radius.
            float radius = Math.max(0, mCornerRadius - half);
            canvas.drawRoundRect(mRect, radius, radius, mBorderPaint);
        }
    }
}

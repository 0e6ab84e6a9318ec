/*
 * VideoView that installs an error listener in every constructor and, when the parent gives an
 * exact width and height, takes exactly that size instead of measuring the default way.
 */
package com.lorvidor.android.keyboard.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

public class MelonsVideoView extends VideoView {
    public MelonsVideoView(Context context) {
        super(context);
        // Returning false reports the error as not handled, leaving the rest to VideoView's own
        // error handling.
        setOnErrorListener((MediaPlayer mp, int what, int extra) ->
                false
        );
    }

    public MelonsVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnErrorListener((mp, what, extra) ->
                false
        );
    }

    public MelonsVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnErrorListener((mp, what, extra) ->
                false
        );
    }

    /**
     * When both dimensions are EXACTLY, the view takes the given size even if it differs from the
     * video's aspect ratio; for example, a 1080 x 600 spec measures to 1080 x 600. Any AT_MOST or
     * UNSPECIFIED dimension falls back to VideoView's own measuring.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

package com.quatetia.adtd.adtlab.appCore.customViews.customImageView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A round image view. Without an image of its own it shows a white disc, so a colour filter such
 * as {@code new LightingColorFilter(color, 1)} turns it into a round swatch of that colour; this is
 * how the lists mark the colour of a prosthesis type. An image that is set is clipped to the
 * circle.
 */
public class VolkovImageView extends AppCompatImageView {

    private static final int DEFAULT_SIZE_DP = 24;

    private final Path clipPath = new Path();

    public VolkovImageView(Context context) {
        super(context);
        init();
    }

    public VolkovImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VolkovImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        if (getDrawable() == null) {
            int size = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    DEFAULT_SIZE_DP, getResources().getDisplayMetrics()));
            GradientDrawable disc = new GradientDrawable();
            disc.setShape(GradientDrawable.OVAL);
            disc.setColor(Color.WHITE);
            disc.setSize(size, size);
            setImageDrawable(disc);
        }
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        clipPath.reset();
        float contentWidth = w - getPaddingLeft() - getPaddingRight();
        float contentHeight = h - getPaddingTop() - getPaddingBottom();
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        if (radius > 0) {
            clipPath.addCircle(getPaddingLeft() + contentWidth / 2f, getPaddingTop() + contentHeight / 2f,
                    radius, Path.Direction.CW);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (clipPath.isEmpty()) {
            super.onDraw(canvas);
            return;
        }
        int saveCount = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }
}

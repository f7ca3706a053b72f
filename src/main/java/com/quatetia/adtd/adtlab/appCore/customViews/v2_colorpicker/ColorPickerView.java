package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A round palette of colour dots: the hue goes round the circle and the saturation grows from
 * white in the middle to full colour at the edge; the lightness and alpha are set from outside
 * (the dialog's sliders). Touching a dot picks its colour.
 * <p>
 * {@link WHEEL_TYPE#FLOWER} draws the dots growing towards the edge, {@link WHEEL_TYPE#CIRCLE}
 * draws them all the same size. The density is the number of rings.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private static final class ColorCircle {
        final float x, y, radius, hue, saturation;

        ColorCircle(float x, float y, float radius, float hue, float saturation) {
            this.x = x;
            this.y = y;
            this.radius = radius;
            this.hue = hue;
            this.saturation = saturation;
        }
    }

    private final List<ColorCircle> circles = new ArrayList<>();
    private final List<OnColorSelectedListener> listeners = new ArrayList<>();
    private final Paint colorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = new float[3];

    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;

    // The chosen colour, kept as HSV plus alpha so a colour set from outside stays exact even
    // when no dot has it.
    private float selectedHue = 0f;
    private float selectedSaturation = 0f;
    private float lightness = 1f;
    private int alpha = 0xff;
    private ColorCircle selectedCircle;

    public ColorPickerView(Context context) {
        super(context);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(3f * getResources().getDisplayMetrics().density);
        setClickable(true);
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType != null ? wheelType : WHEEL_TYPE.FLOWER;
        rebuildCircles();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        rebuildCircles();
    }

    /**
     * Sets the chosen colour (ARGB) without telling the listeners; the nearest dot is marked.
     */
    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        selectedHue = hsv[0];
        selectedSaturation = hsv[1];
        lightness = hsv[2];
        alpha = Color.alpha(color);
        selectNearestCircle();
        invalidate();
    }

    public void setInitialColor(int color) {
        setColor(color);
    }

    /**
     * @param lightness 0 (black) to 1 (full colour).
     */
    public void setLightness(float lightness) {
        this.lightness = Math.max(0f, Math.min(1f, lightness));
        invalidate();
    }

    public float getLightness() {
        return lightness;
    }

    /**
     * @param alpha 0 (transparent) to 1 (opaque).
     */
    public void setAlphaValue(float alpha) {
        this.alpha = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255);
        invalidate();
    }

    public float getAlphaValue() {
        return alpha / 255f;
    }

    public int getSelectedColor() {
        return Color.HSVToColor(alpha, new float[]{selectedHue, selectedSaturation, lightness});
    }

    public void addOnColorSelectedListener(OnColorSelectedListener listener) {
        if (listener != null) listeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square: as wide as allowed, and as tall as wide unless the height is smaller.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else {
            size = Math.min(width, height);
        }
        if (size == 0) size = Math.round(240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rebuildCircles();
    }

    private void rebuildCircles() {
        circles.clear();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) return;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float half = Math.min(width, height) / 2f;
        // Rings are one step apart, with half a step left free at the edge.
        float step = half / (density - 0.5f);
        for (int ring = 0; ring < density; ring++) {
            float fraction = ring / (float) (density - 1);
            float ringRadius = ring * step;
            float dotRadius = wheelType == WHEEL_TYPE.FLOWER
                    ? step * (0.25f + 0.25f * fraction)
                    : step * 0.4f;
            int count = ring == 0 ? 1 : Math.max(6, (int) (2 * Math.PI * ringRadius / step));
            // In the flower the rings are turned half a dot against each other.
            double offset = wheelType == WHEEL_TYPE.FLOWER && ring % 2 == 1 ? Math.PI / count : 0;
            for (int i = 0; i < count; i++) {
                double angle = offset + 2 * Math.PI * i / count;
                float hue = (float) Math.toDegrees(angle) % 360f;
                float x = cx + (float) (ringRadius * Math.cos(angle));
                float y = cy - (float) (ringRadius * Math.sin(angle));
                circles.add(new ColorCircle(x, y, dotRadius, hue, fraction));
            }
        }
        selectNearestCircle();
        invalidate();
    }

    /**
     * Marks the dot nearest to the chosen hue and saturation, compared as points on the wheel.
     */
    private void selectNearestCircle() {
        selectedCircle = null;
        double sx = selectedSaturation * Math.cos(Math.toRadians(selectedHue));
        double sy = selectedSaturation * Math.sin(Math.toRadians(selectedHue));
        double best = Double.MAX_VALUE;
        for (ColorCircle circle : circles) {
            double x = circle.saturation * Math.cos(Math.toRadians(circle.hue));
            double y = circle.saturation * Math.sin(Math.toRadians(circle.hue));
            double distance = (x - sx) * (x - sx) + (y - sy) * (y - sy);
            if (distance < best) {
                best = distance;
                selectedCircle = circle;
            }
        }
    }

    private ColorCircle findNearestCircle(float x, float y) {
        ColorCircle nearest = null;
        double best = Double.MAX_VALUE;
        for (ColorCircle circle : circles) {
            double distance = (circle.x - x) * (circle.x - x) + (circle.y - y) * (circle.y - y);
            if (distance < best) {
                best = distance;
                nearest = circle;
            }
        }
        return nearest;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ColorCircle circle : circles) {
            hsv[0] = circle.hue;
            hsv[1] = circle.saturation;
            hsv[2] = lightness;
            colorPaint.setColor(Color.HSVToColor(alpha, hsv));
            canvas.drawCircle(circle.x, circle.y, circle.radius, colorPaint);
        }
        if (selectedCircle != null) {
            // The mark is dark on light colours and white on dark ones.
            selectionPaint.setColor(lightness > 0.5f ? Color.DKGRAY : Color.WHITE);
            canvas.drawCircle(selectedCircle.x, selectedCircle.y,
                    selectedCircle.radius + selectionPaint.getStrokeWidth(), selectionPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // A scrolling parent must not take the finger away while choosing.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                ColorCircle circle = findNearestCircle(event.getX(), event.getY());
                if (circle != null) {
                    selectedCircle = circle;
                    selectedHue = circle.hue;
                    selectedSaturation = circle.saturation;
                    invalidate();
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                performClick();
                int color = getSelectedColor();
                for (OnColorSelectedListener listener : listeners) {
                    listener.onColorSelected(color);
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}

/*
 * A button on the teeth board that is drawn inside one rectangle and hit-tested against five
 * separate rectangles. setBounds places the image, and the five part setters define where a touch
 * counts. containsPoint checks the parts in order and stops at the first match. draw paints the
 * pressed or normal state and then clears isPressed, so the pressed look lasts for one frame
 * unless isPressed is set again before the next draw.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;

/**
 * The fields have package access, so other classes in this package can read and change them
 * directly, isPressed included.
 */
public class DataTeethViewButtons {
    float startCoordinateX;
    float startCoordinateY;
    float endCoordinateX;
    float endCoordinateY;

    // Пять областей нажатия кнопки.
    float firstPartStartX, firstPartEndX, firstPartStartY, firstPartEndY;
    float secondPartStartX, secondPartEndX, secondPartStartY, secondPartEndY;
    float thirdPartStartX, thirdPartEndX, thirdPartStartY, thirdPartEndY;
    float fourthPartStartX, fourthPartEndX, fourthPartStartY, fourthPartEndY;
    float fifthPartStartX, fifthPartEndX, fifthPartStartY, fifthPartEndY;

    Drawable drawable;
    /**
     * Переменная представляющая текущее нажата кнопка или нет.
     */
    boolean isPressed = false;

    /**
     * The image comes from a fixed drawable resource, so every button looks the same.
     */
    public DataTeethViewButtons(Context context) {
        this.drawable = ContextCompat.getDrawable(context, R.drawable.teeth_view_btn_next);
    }

    /**
     * This sets only the drawing rectangle; hit testing uses the five parts instead.
     */
    public void setBounds(float startX, float startY, float endX, float endY) {
        this.startCoordinateX = startX;
        this.startCoordinateY = startY;
        this.endCoordinateX = endX;
        this.endCoordinateY = endY;
    }

    /**
     * Each part is a half-open rectangle, from start inclusive to end exclusive, on both axes.
     */
    public void setFirstPart(float startX, float startY, float endX, float endY) {
        this.firstPartEndX = endX;
        this.firstPartEndY = endY;
        this.firstPartStartX = startX;
        this.firstPartStartY = startY;

    }
    public void setSecondPart(float startX, float startY, float endX, float endY) {
        this.secondPartEndX = endX;
        this.secondPartEndY = endY;
        this.secondPartStartX = startX;
        this.secondPartStartY = startY;

    }
    public void setThirdPart(float startX, float startY, float endX, float endY) {
        this.thirdPartEndX = endX;
        this.thirdPartEndY = endY;
        this.thirdPartStartX = startX;
        this.thirdPartStartY = startY;

    }
    public void setFourPart(float startX, float startY, float endX, float endY) {
        this.fourthPartEndX = endX;
        this.fourthPartEndY = endY;
        this.fourthPartStartX = startX;
        this.fourthPartStartY = startY;

    }
    public void setFivePart(float startX, float startY, float endX, float endY) {
        this.fifthPartEndX = endX;
        this.fifthPartEndY = endY;
        this.fifthPartStartX = startX;
        this.fifthPartStartY = startY;
    }

    /**
     * Example: a part from (10, 20) to (30, 40) contains (10, 20) but not (30, 25). A part that
     * was never set stays at zero, and since no x can be at least 0 and below 0, it never matches.
     */
    public boolean containsPoint(float x, float y) {
        if (firstPartStartX <= x && firstPartEndX > x && firstPartStartY <= y && firstPartEndY > y) {
            return true;
        }
        if (secondPartStartX <= x && secondPartEndX > x && secondPartStartY <= y && secondPartEndY > y) {
            return true;
        }
        if (thirdPartStartX <= x && thirdPartEndX > x && thirdPartStartY <= y && thirdPartEndY > y) {
            return true;
        }
        if (fourthPartStartX <= x && fourthPartEndX > x && fourthPartStartY <= y && fourthPartEndY > y) {
            return true;
        }
        if (fifthPartStartX <= x && fifthPartEndX > x && fifthPartStartY <= y && fifthPartEndY > y) {
            Log.d("", "5");
            return true;
        }
        return false;
    }

    public void draw(Canvas canvas) {
        // The state array holds either state_pressed or its negative, so the drawable is given no
        // pressed state in the second case.
        drawable.setState(new int[] { (isPressed ? android.R.attr.state_pressed : -android.R.attr.state_pressed) });
        // Casting to int cuts the fraction, so 10.7 becomes 10.
        drawable.setBounds((int)startCoordinateX, (int)startCoordinateY, (int)endCoordinateX, (int)endCoordinateY);
        drawable.draw(canvas);
        // Clearing the flag here means whoever sets isPressed must set it again before every frame
        // that should look pressed.
        isPressed = false;
    }
}

package com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.data;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.log.Log;

/**
 * One board button. It is drawn over a single outer rectangle but hit-tested against up to five
 * rectangles, so the touch area can differ from the drawn shape.
 */
public class DataTeethViewButtons {
    float startCoordinateX;
    float startCoordinateY;
    float endCoordinateX;
    float endCoordinateY;

    // Пять областей нажатия кнопки.
    float pstartCoordinateX, pendCoordinateX, pstartCoordinateY, pendCoordinateY;
    float ppstartCoordinateX, ppendCoordinateX, ppstartCoordinateY, ppendCoordinateY;
    float pppstartCoordinateX, pppendCoordinateX, pppstartCoordinateY, pppendCoordinateY;
    float ppppstartCoordinateX, ppppendCoordinateX, ppppstartCoordinateY, ppppendCoordinateY;
    float pppppstartCoordinateX, pppppendCoordinateX, pppppstartCoordinateY, pppppendCoordinateY;

    Drawable drawable;
    /**
     * Переменная представляющая текущее нажата кнопка или нет.
     */
    boolean isPressed = false;

    public DataTeethViewButtons(Context context) {
        // The drawable is loaded once per button and reused on every draw.
        this.drawable = ContextCompat.getDrawable(context, R.drawable.teeth_view_btn_next);
    }

    public void setBounds(float startX, float startY, float endX, float endY) {
        this.startCoordinateX = startX;
        this.startCoordinateY = startY;
        this.endCoordinateX = endX;
        this.endCoordinateY = endY;
    }

    /**
     * A part never set keeps all zeros, and its range [0, 0) can contain no point.
     */
    public void setFirstPart(float startX, float startY, float endX, float endY) {
        this.pendCoordinateX = endX;
        this.pendCoordinateY = endY;
        this.pstartCoordinateX = startX;
        this.pstartCoordinateY = startY;

    }
    public void setSecondPart(float startX, float startY, float endX, float endY) {
        this.ppendCoordinateX = endX;
        this.ppendCoordinateY = endY;
        this.ppstartCoordinateX = startX;
        this.ppstartCoordinateY = startY;

    }
    public void setThirdPart(float startX, float startY, float endX, float endY) {
        this.pppendCoordinateX = endX;
        this.pppendCoordinateY = endY;
        this.pppstartCoordinateX = startX;
        this.pppstartCoordinateY = startY;

    }
    public void setFourPart(float startX, float startY, float endX, float endY) {
        this.ppppendCoordinateX = endX;
        this.ppppendCoordinateY = endY;
        this.ppppstartCoordinateX = startX;
        this.ppppstartCoordinateY = startY;

    }
    public void setFivePart(float startX, float startY, float endX, float endY) {
        this.pppppendCoordinateX = endX;
        this.pppppendCoordinateY = endY;
        this.pppppstartCoordinateX = startX;
        this.pppppstartCoordinateY = startY;
    }

    public boolean containsPoint(float x, float y) {
        // Start edges are inclusive and end edges exclusive, so touching parts never both claim
        // one point. Any match is enough, so the order of the checks does not matter.
        if (pstartCoordinateX <= x && pendCoordinateX > x && pstartCoordinateY <= y && pendCoordinateY > y) {
            return true;
        }
        if (ppstartCoordinateX <= x && ppendCoordinateX > x && ppstartCoordinateY <= y && ppendCoordinateY > y) {
            return true;
        }
        if (pppstartCoordinateX <= x && pppendCoordinateX > x && pppstartCoordinateY <= y && pppendCoordinateY > y) {
            return true;
        }
        if (ppppstartCoordinateX <= x && ppppendCoordinateX > x && ppppstartCoordinateY <= y && ppppendCoordinateY > y) {
            return true;
        }
        if (pppppstartCoordinateX <= x && pppppendCoordinateX > x && pppppstartCoordinateY <= y && pppppendCoordinateY > y) {
            Log.d("", "5");
            return true;
        }
        return false;
    }

    public void draw(Canvas canvas) {
        // A negated state attribute means "not pressed" in the drawable state list.
        drawable.setState(new int[] { (isPressed ? android.R.attr.state_pressed : -android.R.attr.state_pressed) });
        // Float bounds are truncated to whole pixels.
        drawable.setBounds((int)startCoordinateX, (int)startCoordinateY, (int)endCoordinateX, (int)endCoordinateY);
        drawable.draw(canvas);
        // The flag is reset after each draw, so the pressed look lasts only until the next redraw
        // unless it is set again.
        isPressed = false;
    }
}

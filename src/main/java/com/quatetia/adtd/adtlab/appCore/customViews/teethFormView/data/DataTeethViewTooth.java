/*
 * Models one selectable tooth: a bitmap drawable, a rectangle in view pixels used for both hit
 * testing and drawing, and the selection state the board writes into its JSON. selectTooth tints
 * the drawable and records the type id and colour, and unselectTooth clears the tint. setBounds
 * must come before draw or containsPoint, since the coordinates start at 0.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.teethFormView.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class DataTeethViewTooth implements Cloneable {
    private Context context;
    float startCoordinateX, startCoordinateY, endCoordinateX, endCoordinateY;
    boolean pressed = false;
    int toothCode;
    private Drawable drawable;
    private int idBitmap;
    public String typeProsthesis;
    public int color;
    /**
     * "-1" marks an unselected tooth; selected, it holds the type id as text.
     */
    String group = "-1";

    public DataTeethViewTooth(Context context, int idBitmap, int toothCode) {
        this.context = context;
        Bitmap b;
        BitmapFactory.Options opt =  new BitmapFactory.Options();
        opt.inScaled = true;
        // Decodes at reduced resolution; draw stretches the result to the bounds anyway.
        opt.inSampleSize = 12;
        opt.inDensity=160;

        b = BitmapFactory.decodeResource(context.getResources(),
                idBitmap,opt);
        this.idBitmap = idBitmap;
        this.toothCode = toothCode;
        drawable = new BitmapDrawable(context.getResources(),b);

    }

    public void selectTooth(TypeProsthesis typeProsthesis) {
        pressed = true;

        this.typeProsthesis = "" + typeProsthesis._id;

        // A colour of 0 falls back to the app's gray, so a type without a colour still shows as
        // selected.
        if (typeProsthesis.colorTypeProsthesis == 0) {
            color = AppDTLab.Companion.getContext().getResources().getColor(R.color.background_gray);
        } else {
            color = typeProsthesis.colorTypeProsthesis;
        }
        // Multiplies each RGB channel by the colour's channel over 255, then adds 1.
        LightingColorFilter colorFilter = new LightingColorFilter(color, 1);
        group = "" + this.typeProsthesis;

        drawable.setColorFilter(colorFilter);

    }

    /**
     * color is kept, but the board only writes pressed teeth, so the stale value is never sent.
     */
    public void unselectTooth() {
        group = "-1";
        pressed = false;
        typeProsthesis = null;
        drawable.setColorFilter(null);
    }


    public void setBounds(float startCoordinateX, float startCoordinateY, float endCoordinateX, float endCoordinateY) {

        this.startCoordinateX = startCoordinateX;
        this.endCoordinateX = endCoordinateX;
        this.startCoordinateY = startCoordinateY;
        this.endCoordinateY = endCoordinateY;

    }

    /**
     * Returns a fresh, unselected tooth with the same image and code; bounds are not copied.
     */
    @Override
    protected DataTeethViewTooth clone()  throws CloneNotSupportedException {
        return new DataTeethViewTooth(context, idBitmap, toothCode);
    }


    /**
     * Left and top edges count as inside, right and bottom do not; with bounds 0–10, x = 10
     * misses.
     */
    public boolean containsPoint(float x, float y) {
        return startCoordinateX <= x && endCoordinateX > x && startCoordinateY <= y && endCoordinateY > y;
    }

    public void draw(Canvas canvas) {
        canvas.save();
        // Float bounds are truncated to whole pixels for the drawable.
        drawable.setBounds((int)startCoordinateX, (int)startCoordinateY,(int)endCoordinateX, (int)endCoordinateY);
        drawable.draw(canvas);
        canvas.restore();
    }
}

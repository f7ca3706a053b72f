/*
 * Represents one tooth on the chart: its code, a bitmap drawable, rectangular bounds, and the
 * prosthesis type and colour chosen for it. The board calls setBounds and then draw on each frame.
 * selectTooth and unselectTooth set or clear a colour filter that changes how draw renders the
 * bitmap. containsPoint tests a point against the same bounds.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.teethView.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;

public class DataTeethViewTooth implements Cloneable{

    public String typeProsthesis;
    public int color;
    boolean pressed = false;
    String group="-1";

    // Границы зуба
    float startCoordinateX;
    float endCoordinateX;

    float startCoordinateY;
    float endCoordinateY;

    int toothCode;
    private Drawable drawable;

    private Context context;
    private int idBitmap;

    public DataTeethViewTooth(Context context, int idBitmap, int code) {
        this.context=context;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        // Decoding subsamples the resource by 12 and treats it as 160 dpi, so the stored bitmap is
        // much smaller than the file and is stretched into the bounds at draw time.
        options.inSampleSize = 12;
        options.inDensity = 160;
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), idBitmap, options);

        this.idBitmap=idBitmap;

        this.toothCode=code;

        drawable = new BitmapDrawable(context.getResources(),bitmap);
    }

    // Выбрать элемент
    public void selectTooth(TypeProsthesis typeProsthesis){
        pressed = true;
        this.typeProsthesis = typeProsthesis._id + "";
        this.color =  typeProsthesis.colorTypeProsthesis;

        // The filter multiplies each pixel's red, green and blue by the matching channels of the
        // colour, so white areas take on the colour.
        LightingColorFilter f = new LightingColorFilter(this.color, 1);
        group = this.typeProsthesis;
        drawable.setColorFilter(f);
    }
    // Отменить выбор элемента
    public void unselectTooth(){
        group = "-1";
        pressed = false;
        typeProsthesis = null;
        drawable.setColorFilter(null);
    }

    public void setBounds(float startX, float startY, float endX, float endY){
        startCoordinateX = startX;
        endCoordinateX = endX;

        startCoordinateY = startY;
        endCoordinateY = endY;
    }

    @Override
    protected DataTeethViewTooth clone() throws CloneNotSupportedException
    {
        // The copy is rebuilt from context, bitmap id and code only; bounds, selection and filter
        // are not carried over.
        return new DataTeethViewTooth(this.context, this.idBitmap, this.toothCode);

    }

    // Проверить, касается ли точка (x;y)
    public boolean containsPoint(float xA, float yA){
        // Start edges are inclusive and end edges exclusive, so a point on a shared edge belongs
        // to one tooth only.
        if (startCoordinateX <= xA && endCoordinateX > xA) {
            if (startCoordinateY <= yA && endCoordinateY > yA) {
                return true;
            }
        }

        return false;
    }

    public void draw(Canvas canvas) {
        canvas.save();

        // Float bounds are truncated to int here, so 320.0625 becomes 320.
        drawable.setBounds((int) startCoordinateX,(int) startCoordinateY,(int) endCoordinateX,(int) endCoordinateY);

        drawable.draw(canvas);
        canvas.restore();
    }
}

/*
 * Draws a tooth chart: two lines split the view into four areas, and the tooth images of a
 * DataTeethViewTeethBoard are drawn over them. Selection JSON comes in through setSelectedTeeth
 * and the board stores it. onMeasure rebuilds the board for the measured size and applies that
 * JSON. onDetachedFromWindow asks the board to clear its teeth.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.teethView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.customViews.teethView.data.DataTeethViewTeethBoard;

public class TeethView extends View {

    private DataTeethViewTeethBoard teethBoard = new DataTeethViewTeethBoard();
    /**
     * The Paint is static, so every TeethView instance shares it, and each Init sets its colour
     * and stroke width again.
     */
    private static Paint p = new Paint();

    public TeethView(Context contextA) {
        super(contextA);
        Init();
    }

    public TeethView(Context contextA, AttributeSet attrsA) {
        super(contextA, attrsA);
        Init();
    }

    private float size_line;
    private void Init() {
        // In a constructor the view has not been measured, so getMeasuredWidth is 0 here and
        // height starts as the margin term alone; onMeasure later replaces it.
        height = (int) ((float) (getMeasuredWidth() / 7.31) + getResources().getDimension(R.dimen.teethView_margin) / getResources().getDisplayMetrics().density);
        size_line = getResources().getDimension(R.dimen.teethView_line) / getResources().getDisplayMetrics().density;
        p.setColor(ContextCompat.getColor(getContext(), R.color.line_background));
        p.setStrokeWidth(size_line);
    }

    private int height;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Both lines use the height from the last onMeasure; with height 100 and size_line 2 the
        // horizontal line sits at y 51.
        canvas.drawLine(0, (height + size_line) / 2, getMeasuredWidth(), (height + size_line) / 2, p);
        canvas.drawLine(getMeasuredWidth() / 2, 0, getMeasuredWidth() / 2, height, p);

        teethBoard.draw(canvas);
    }

    /**
     * Stores the JSON and asks for a new measure pass, where onMeasure applies it through
     * initializeTeethBoard, and for a redraw.
     */
    public void setSelectedTeeth(String param) {
        teethBoard.setParams(param);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        teethBoard.closeTeethView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Height keeps a width-to-height ratio of 7.31, so a width of 731 gives 100; widths below
        // 8 give 0 and take the else branch.
        height = (int) (getMeasuredWidth() / 7.31);


        if (height != 0) {
            // высота известна — используем её
            setMeasuredDimension(getMeasuredWidth(), height);
            // Each measure pass rebuilds the whole board, so earlier selections are dropped and
            // the stored JSON is applied again.
            teethBoard.initializeTeethBoard(height, getMeasuredWidth(), getContext());
        } else {
            // иначе высота по умолчанию: ширина * 1,736
            height = (int) (getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec) * 1.736);
            int defaultWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            setMeasuredDimension(defaultWidth, height);
            teethBoard.initializeTeethBoard(height, defaultWidth, getContext());
        }

    }
}

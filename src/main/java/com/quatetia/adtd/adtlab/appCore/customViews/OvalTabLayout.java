package com.quatetia.adtd.adtlab.appCore.customViews;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quatetia.adtd.adtlab.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text tabs inside a rounded (oval) frame, the selected tab filled with the primary
 * colour. Tabs share the width equally. A tap on a tab selects it and reports it to the
 * {@link OnTabSelectedListener}.
 */
public class OvalTabLayout extends LinearLayout {

    /**
     * Gets the index of the selected tab and its view.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int index, View view);
    }

    private static final int CORNER_RADIUS_DP = 20;
    private static final int STROKE_DP = 1;
    private static final int TAB_PADDING_VERTICAL_DP = 6;
    private static final int TAB_PADDING_HORIZONTAL_DP = 12;

    private final List<TextView> tabs = new ArrayList<>();
    private int selectedIndex = -1;
    private OnTabSelectedListener onTabSelectedListener;

    private int selectedColor;
    private int selectedTextColor;
    private int textColor;

    public OvalTabLayout(Context context) {
        super(context);
        init();
    }

    public OvalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OvalTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        selectedColor = ContextCompat.getColor(getContext(), R.color.colorPrimary);
        selectedTextColor = ContextCompat.getColor(getContext(), R.color.white);
        textColor = selectedColor;

        GradientDrawable frame = new GradientDrawable();
        frame.setShape(GradientDrawable.RECTANGLE);
        frame.setCornerRadius(dp(CORNER_RADIUS_DP));
        frame.setColor(ContextCompat.getColor(getContext(), R.color.white));
        frame.setStroke(Math.max(1, Math.round(dp(STROKE_DP))), selectedColor);
        setBackground(frame);
        int stroke = Math.max(1, Math.round(dp(STROKE_DP)));
        setPadding(stroke, stroke, stroke, stroke);
    }

    /**
     * Adds a tab with the given title at the end of the row. The first tab is not selected by
     * itself: call {@link #setSelection(int)}.
     */
    public void addTab(String title) {
        final TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine(true);
        tab.setTypeface(Typeface.DEFAULT_BOLD);
        int vertical = Math.round(dp(TAB_PADDING_VERTICAL_DP));
        int horizontal = Math.round(dp(TAB_PADDING_HORIZONTAL_DP));
        tab.setPadding(horizontal, vertical, horizontal, vertical);
        final int index = tabs.size();
        tab.setOnClickListener(v -> {
            if (index != selectedIndex) setSelection(index);
        });
        tabs.add(tab);
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        paintTab(tab, false);
    }

    /**
     * Selects the tab at index and tells the listener, if one is set. An index outside the tabs is
     * ignored.
     */
    public void setSelection(int index) {
        if (index < 0 || index >= tabs.size()) return;
        if (selectedIndex >= 0 && selectedIndex < tabs.size()) {
            paintTab(tabs.get(selectedIndex), false);
        }
        selectedIndex = index;
        TextView selected = tabs.get(index);
        paintTab(selected, true);
        if (onTabSelectedListener != null) {
            onTabSelectedListener.onTabSelected(index, selected);
        }
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.onTabSelectedListener = listener;
    }

    private void paintTab(TextView tab, boolean selected) {
        if (selected) {
            GradientDrawable fill = new GradientDrawable();
            fill.setShape(GradientDrawable.RECTANGLE);
            fill.setCornerRadius(dp(CORNER_RADIUS_DP));
            fill.setColor(selectedColor);
            tab.setBackground(fill);
            tab.setTextColor(selectedTextColor);
        } else {
            tab.setBackground(null);
            tab.setTextColor(textColor);
        }
        tab.setSelected(selected);
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}

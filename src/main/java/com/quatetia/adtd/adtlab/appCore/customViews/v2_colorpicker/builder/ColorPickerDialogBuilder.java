/*
 * Builds a colour picker dialog whose parts stay in step: picker touches, the lightness and alpha
 * sliders and the hex field each update the others. Wheel type and density go to the picker at
 * once, but the initial colour and the alpha and hex flags are read only in build, so they must be
 * set before it. build adds the single picker view to a new scrolled layout, so it is called once
 * per builder.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.ColorPickerView;
import com.quatetia.adtd.adtlab.appCore.customViews.v2_colorpicker.OnColorSelectedListener;

import java.util.Locale;

/**
 * Builds an AlertDialog around a {@link ColorPickerView}, with a lightness slider, an optional
 * alpha slider and an optional hex field:
 * <pre>
 * ColorPickerDialogBuilder.with(context)
 *         .setTitle(title)
 *         .initialColor(0xffcccccc)
 *         .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
 *         .density(12)
 *         .setPositiveButton(ok, (dialog, selectedColor, allColors) -> ...)
 *         .setNegativeButton(cancel, (dialog, which) -> ...)
 *         .build()
 *         .show();
 * </pre>
 */
public class ColorPickerDialogBuilder {

    /**
     * Sliders run from 0 to this value and map to 0..1 by division, so progress 37 gives 0.37.
     */
    private static final int SLIDER_MAX = 100;

    private final Context context;
    private final AlertDialog.Builder builder;
    private final ColorPickerView colorPickerView;

    private int initialColor = Color.WHITE;
    private boolean isAlphaSliderEnabled = true;
    private boolean isColorEditEnabled = false;
    private Integer colorEditTextColor = null;

    /**
     * These are created in build. colorEdit stays null without the hex field and alphaSlider stays
     * null without the alpha slider, which updateColorEdit and the text watcher check.
     */
    private EditText colorEdit;
    private SeekBar lightnessSlider;
    private SeekBar alphaSlider;
    /**
     * Set while the hex field is written from code, so its watcher does not act on it.
     */
    private boolean updatingColorEdit = false;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
        this.builder = new AlertDialog.Builder(context);
        // The picker is created here so wheelType and density act on it at once. The view keeps
        // density at least 2 and turns a null wheel type into FLOWER.
        this.colorPickerView = new ColorPickerView(context);
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        colorPickerView.setWheelType(wheelType);
        return this;
    }

    /**
     * @param density number of rings of colour dots.
     */
    public ColorPickerDialogBuilder density(int density) {
        colorPickerView.setDensity(density);
        return this;
    }

    /**
     * Each call adds one more listener, and the picker calls them when the finger lifts, with the
     * colour then chosen.
     */
    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener onColorSelectedListener) {
        colorPickerView.addOnColorSelectedListener(onColorSelectedListener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, final ColorPickerClickListener onClickListener) {
        // The colour is read when the button is pressed, so slider and hex changes after the last
        // touch are included; allColors holds just that colour.
        builder.setPositiveButton(text, (dialog, which) -> {
            int selectedColor = colorPickerView.getSelectedColor();
            if (onClickListener != null) {
                onClickListener.onClick(dialog, selectedColor, new Integer[]{selectedColor});
            }
        });
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener onClickListener) {
        builder.setNegativeButton(text, onClickListener);
        return this;
    }

    /**
     * Shows a field with the colour as hex (#RRGGBB, or #AARRGGBB with the alpha slider), where a
     * colour can also be typed.
     */
    public ColorPickerDialogBuilder showColorEdit(boolean showEdit) {
        isColorEditEnabled = showEdit;
        return this;
    }

    public ColorPickerDialogBuilder showAlphaSlider(boolean showAlpha) {
        isAlphaSliderEnabled = showAlpha;
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int argb) {
        colorEditTextColor = argb;
        return this;
    }

    public AlertDialog build() {
        float dp = context.getResources().getDisplayMetrics().density;
        int padding = Math.round(16 * dp);

        LinearLayout pickerLayout = new LinearLayout(context);
        pickerLayout.setOrientation(LinearLayout.VERTICAL);
        pickerLayout.setPadding(padding, padding, padding, 0);

        // This sets lightness and alpha from the initial colour before the sliders are made, since
        // they take their start positions from the picker. For example, 0xffcccccc gives lightness
        // 0.8 and slider position 80.
        colorPickerView.setInitialColor(initialColor);
        pickerLayout.addView(colorPickerView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // Until the hex field exists updateColorEdit returns at once, so this does nothing without
        // it.
        colorPickerView.addOnColorSelectedListener(color -> updateColorEdit());

        lightnessSlider = addSlider(pickerLayout, colorPickerView.getLightness(), padding);
        lightnessSlider.setOnSeekBarChangeListener(new SliderListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code by the hex watcher is skipped, so the rounded slider
                // value does not overwrite the typed colour or rewrite the field while typing.
                if (!fromUser) return;
                colorPickerView.setLightness(progress / (float) SLIDER_MAX);
                updateColorEdit();
            }
        });

        if (isAlphaSliderEnabled) {
            alphaSlider = addSlider(pickerLayout, colorPickerView.getAlphaValue(), padding);
            alphaSlider.setOnSeekBarChangeListener(new SliderListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (!fromUser) return;
                    colorPickerView.setAlphaValue(progress / (float) SLIDER_MAX);
                    updateColorEdit();
                }
            });
        } else {
            // Without the slider the colour is always opaque.
            colorPickerView.setAlphaValue(1f);
        }

        if (isColorEditEnabled) {
            colorEdit = new EditText(context);
            colorEdit.setSingleLine(true);
            colorEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Nine characters fit # and eight hex digits; seven fit # and six.
            colorEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(isAlphaSliderEnabled ? 9 : 7)});
            colorEdit.setHint(isAlphaSliderEnabled ? "#AARRGGBB" : "#RRGGBB");
            if (colorEditTextColor != null) colorEdit.setTextColor(colorEditTextColor);
            pickerLayout.addView(colorEdit, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            // The field is filled before the watcher is added, so the first text is not parsed
            // back.
            updateColorEdit();
            colorEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text written by updateColorEdit is ignored; otherwise it would be parsed and
                    // pushed back into the picker.
                    if (updatingColorEdit) return;
                    Integer color = parseColor(s.toString());
                    if (color == null) return;
                    if (!isAlphaSliderEnabled) color = color | 0xff000000;
                    // setColor does not call the picker's listeners, so the field is not rewritten
                    // while typing. The sliders are moved to the new values, and their fromUser
                    // check keeps them from acting on it.
                    colorPickerView.setColor(color);
                    lightnessSlider.setProgress(Math.round(colorPickerView.getLightness() * SLIDER_MAX));
                    if (alphaSlider != null) {
                        alphaSlider.setProgress(Math.round(colorPickerView.getAlphaValue() * SLIDER_MAX));
                    }
                }
            });
        }

        // The scroll view lets the layout scroll when it is taller than the dialog.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(pickerLayout);
        builder.setView(scrollView);
        return builder.create();
    }

    private SeekBar addSlider(LinearLayout layout, float value, int padding) {
        SeekBar slider = new SeekBar(context);
        slider.setMax(SLIDER_MAX);
        slider.setProgress(Math.round(value * SLIDER_MAX));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each slider gets half the padding above it, so 16 dp padding gives an 8 dp gap.
        params.topMargin = padding / 2;
        layout.addView(slider, params);
        return slider;
    }

    private void updateColorEdit() {
        if (colorEdit == null) return;
        int color = colorPickerView.getSelectedColor();
        // With alpha, 0x80FF0000 shows as #80FF0000; without, the alpha byte is masked off and it
        // shows as #FF0000.
        String text = isAlphaSliderEnabled
                ? String.format(Locale.US, "#%08X", color)
                : String.format(Locale.US, "#%06X", color & 0xffffff);
        // The flag is raised around setText so the watcher knows the change came from code.
        updatingColorEdit = true;
        colorEdit.setText(text);
        colorEdit.setSelection(text.length());
        updatingColorEdit = false;
    }

    /**
     * Reads #RRGGBB or #AARRGGBB (the # may be left out); anything else gives null.
     */
    private static Integer parseColor(String text) {
        String hex = text.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.length() != 6 && hex.length() != 8) return null;
        try {
            // The value is parsed as a long because eight digits can exceed the int range. The
            // cast keeps the 32 bits, so FFFFFFFF becomes -1, which is opaque white.
            long value = Long.parseLong(hex, 16);
            // Six digits get an opaque alpha, so 336699 becomes 0xFF336699.
            if (hex.length() == 6) value |= 0xff000000L;
            return (int) value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * The tracking callbacks are empty, so the slider listeners in build need only
     * onProgressChanged.
     */
    private abstract static class SliderListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}

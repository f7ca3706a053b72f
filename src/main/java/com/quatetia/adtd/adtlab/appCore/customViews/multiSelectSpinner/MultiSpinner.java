/*
 * A Spinner that replaces its dropdown with a multi-choice dialog and shows the chosen items as
 * its one text entry. setItems stores the items, creates the parallel selected array (and, in
 * count mode, the count array), shows the default text and sets the mode. It must run before the
 * first tap, because performClick falls back to a plain Spinner while items is null. performClick
 * opens the list dialog with this object as both its click and cancel listener, and in count mode
 * each checked item opens a number dialog that fills count. Closing the list with OK or by
 * cancelling runs onCancel, which rebuilds the text and passes both arrays to the listener.
 */
package com.quatetia.adtd.adtlab.appCore.customViews.multiSelectSpinner;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;

import java.util.List;

public class MultiSpinner extends Spinner implements
        DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {
    /**
     * Режим работы. Одиночный выбор с чек-боксами.
     */
    public final static int MODE_SIMPLE_CHECKBOX = 1;
    /**
     * Режим работы. Выбор с чек-бокими и диалогом ввода количества.
     */
    public final static int MODE_EDIT_TEXT_VS_CHECKBOX = 2;
    /**
     * Items shown in the dialog; selected and count are indexed the same way and must have the
     * same length.
     */
    private List<String> items;
    private boolean[] selected;
    private String selectedAllText;
    private String selectedNoneText;
    private MultiSpinnerListener listener;

    /**
     * Quantity per item; only the seven-argument setItems or setValues(boolean[], int[]) assign
     * it, so in simple mode it can still be null when the listener is called.
     */
    private int[] count;
    private String secondDialogTitle;
    private String secondDialogText;
    /**
     * Decides whether checking an item asks for a quantity and whether onCancel writes counts into
     * the text.
     */
    private int selectedMode;

    public MultiSpinner(Context context) {
        super(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(DialogInterface dialog, final int which, boolean isChecked) {
        // The flag is stored first, so the selected array matches the check box even when no count
        // dialog follows; unchecking never resets count.
        selected[which] = isChecked;
        if ((selectedMode == MODE_EDIT_TEXT_VS_CHECKBOX) && (isChecked)) {
            final String selectedProsthesis = items.get(which);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // With cancel turned off, only the two buttons close the count dialog, and each one
            // either stores a count or unchecks the item.
            builder.setCancelable(false);
            builder.setTitle(secondDialogTitle);
            builder.setMessage(secondDialogText + " " + selectedProsthesis);

            final EditText input = new EditText(getContext());

            LinearLayout.LayoutParams layByInput = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            input.setLayoutParams(layByInput);
            input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
            builder.setView(input);

            builder.setPositiveButton(AppDTLab.Companion.getResString(android.R.string.ok), (dialog1, id) -> {
                int countNumber;
                try {
                    // Integer.parseInt throws on empty text and on numbers beyond the int range,
                    // so both cases go to the reset path below.
                    countNumber = Integer.parseInt(input.getText().toString());
                } catch (NumberFormatException e) {
                    System.out.println("Could not parse " + e);
                    Toast.makeText(getContext().getApplicationContext(), AppDTLab.Companion.getResString(R.string.detail_count_not_int), Toast.LENGTH_LONG).show();
                    selected[which] = false;
                    count[which] = 0;
                    // update() opens a new list dialog before the old one is cancelled, so the
                    // user sees the list again with this item unchecked.
                    update();
                    // dialog here is the outer list dialog; cancelling it runs onCancel, which
                    // redraws the spinner text and notifies the listener with the reset item.
                    dialog.cancel();
                    dialog1.cancel();
                    return;
                }
                // Zero and negative numbers are rejected just like text that does not parse.
                if (countNumber > 0) {
                    count[which] = countNumber;
                } else {
                    Toast.makeText(getContext().getApplicationContext(),AppDTLab.Companion.getResString(R.string.detail_Count_not_positive), Toast.LENGTH_LONG).show();
                    selected[which] = false;
                    count[which] = 0;
                    update();
                    dialog.cancel();
                    dialog1.cancel();
                }
                // Reached after a positive count and after the non-positive reset; the
                // parse-failure branch returns before this line.
                hideKeyBoard(getRootView());
            });
            builder.setNegativeButton(AppDTLab.Companion.getResString(android.R.string.cancel), (dialog12, id) -> {
                selected[which] = false;
                count[which] = 0;
                update();
                dialog.cancel();
                dialog12.cancel();
            });
            builder.show();
        }
    }

    /**
     * Builds the text from the selection. Example in simple mode: items A, B, C with selected
     * true, false, true gives "A, C, ", and since B is unselected the last two characters are cut
     * to give "A, C". With no item selected the builder is empty, so noneText is shown.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Строим строку списка выбранных элементов.
        StringBuilder spinnerBuilder = new StringBuilder();

        boolean someUnselected = false;
        for (int i = 0; i < items.size(); i++) {
            if (selected[i]) {
                if (selectedMode == MODE_EDIT_TEXT_VS_CHECKBOX) {
                    spinnerBuilder.append(items.get(i)).append(" - ").append(String.format(AppDTLab.Companion.getResString(R.string.countFormat), count[i])).append("; ");
                } else {
                    spinnerBuilder.append(items.get(i)).append(", ");
                }
            } else {
                someUnselected = true;
            }
        }
        String spinnerText;

        if (someUnselected) {
            spinnerText = spinnerBuilder.toString();
            // The separators ", " and "; " are both two characters long, so cutting two removes
            // only the last one.
            if (spinnerText.length() > 2) {
                spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
            } else {
                spinnerText = selectedNoneText;
            }
        } else {
            // Count mode lists every item with its count even when all are selected, because
            // allText would hide the quantities.
            if (selectedMode == MODE_EDIT_TEXT_VS_CHECKBOX) {
                spinnerText = spinnerBuilder.toString();
                spinnerText = spinnerText.length() > 2
                        ? spinnerText.substring(0, spinnerText.length() - 2) : selectedNoneText;
            } else {
                spinnerText = selectedAllText;
            }
        }
        // The adapter holds only the summary string, so the spinner always shows exactly one row.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item,
                new String[]{spinnerText});
        setAdapter(adapter);
        // The listener gets the stored arrays themselves, not copies.
        listener.onItemsSelected(selected, count);
    }

    @Override
    public boolean performClick() {
        if (items != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            // The selected array supplies the starting check states, so a reopened dialog shows
            // the current selection.
            builder.setMultiChoiceItems(
                    items.toArray(new CharSequence[items.size()]), selected, this)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        // OK cancels instead of dismissing, so it ends in onCancel just like a
                        // back press or a tap outside.
                        dialog.cancel();
                        hideKeyBoard(getRootView());
                    })
                    .setOnCancelListener(this).show();
        } else {
            // Without items the view acts as a normal Spinner.
            return super.performClick();
        }
        return true;
    }

    private void update() {
        performClick();
    }

    /**
     * The array is stored, not copied, and must have one entry per item; call this after setItems,
     * because setItems replaces selected.
     */
    public void setValues(boolean[] values) {
        selected = values;
    }

    /**
     * Preselects items and their counts; the order rule of the one-argument setValues applies here
     * too.
     */
    public void setValues(boolean[] values, int[] counts) {
        selected = values;
        count = counts;
    }

    /**
     * Установка обработчиков и текстов выбора мультисписка.
     *
     * @param items           Список всех значение для выбора.
     * @param allText         текст в спинере, если выбраны все варианты.
     * @param noneText        текст в спинере, если не выбран ни один вариант.
     * @param listener        - обработчик
     */
    public void setItems(List<String> items, String defaultText, String allText,
                         String noneText, MultiSpinnerListener listener) {
        this.items = items;
        this.selectedAllText = allText;
        this.listener = listener;
        this.selectedNoneText = noneText;

        // none selected by default
        selected = new boolean[items.size()];
        for (int i = 0; i < selected.length; i++){
            selected[i] = false;
        }

        // all text on the spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{defaultText});
        setAdapter(adapter);
        // This overload leaves count as it was and does not set the second dialog texts.
        selectedMode = MODE_SIMPLE_CHECKBOX;
    }

    /**
     * Установка обработчиков и текстов выбора мультисписка.
     * С возможностью внесения в список количественной характеристики.
     *
     * @param items           Список всех значение для выбора.
     * @param allText         текст в спинере, если выбраны все варианты.
     * @param noneText        текст в спинере, если не выбран ни один вариант.
     * @param listener        - обработчик
     */
    public void setItems(List<String> items, String defaultText, String allText, String noneText, String secondDialogTitle, String secondDialogText, MultiSpinnerListener listener) {
        this.items = items;
        this.selectedAllText = allText;
        this.listener = listener;
        this.selectedNoneText = noneText;
        this.secondDialogTitle = secondDialogTitle;
        this.secondDialogText = secondDialogText;

        // none selected by default
        selected = new boolean[items.size()];
        for (int i = 0; i < selected.length; i++){
            selected[i] = false;
        }
        count = new int[items.size()];
        for (int i = 0; i < count.length; i++){
            count[i] = 0;
        }

        // all text on the spinner
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, new String[]{defaultText});
        setAdapter(adapter);
        // In this mode onClick opens the count dialog, using secondDialogTitle and
        // secondDialogText.
        selectedMode = MODE_EDIT_TEXT_VS_CHECKBOX;
    }

    /**
     * Both arrays are indexed like the items list; count can be null in simple mode.
     */
    public interface MultiSpinnerListener {
        void onItemsSelected(boolean[] selected, int[] count);
    }

    /**
     * Метод управления видомостью клавиатуры.
     *
     * @param view Рутовая вьюха, по которой определяем невидимость или видимость клавиатуры.
     */
    private void hideKeyBoard(View view) {
        Log.v("MultiSpinner", "MultiSpinner hideKeyBoard");
        // getSystemService can return null, hence the check; the window token comes from the root
        // view passed in.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}

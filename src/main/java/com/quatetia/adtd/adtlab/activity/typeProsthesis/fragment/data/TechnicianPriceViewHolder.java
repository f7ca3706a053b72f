/*
 * Binds one technician price row and lets the user switch it between display and edit mode. A tap
 * on the edit control flips the mode, and on leaving edit mode it commits any typed amount. It
 * then reports the row to the adapter's listener, and finally focuses the price field or hides the
 * keyboard.
 */
package com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.data;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.technicianPrice.TechnicianPriceModel;
import com.quatetia.adtd.adtlab.databinding.TechnicianPriceItemBinding;

public class TechnicianPriceViewHolder extends RecyclerView.ViewHolder {

    private TechnicianPriceItemBinding binding;

    private OnOptionsCalledListener listener;

    /**
     * Receives the row's model after each mode switch. The adapter registers it when the holder is
     * created, and onClickEdit needs it to be set.
     */
    public interface OnOptionsCalledListener {
        void onOptionsCalled(TechnicianPriceModel priceModel);
    }

    TechnicianPriceViewHolder(TechnicianPriceItemBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(@NonNull TechnicianPriceModel priceModel) {
        binding.setPrice(priceModel);
        binding.setHandler(this);
        binding.executePendingBindings();

        // Prices of type "riseElements:" accept whole numbers only; every other type also allows a
        // decimal point.
        if (priceModel.getPrice().getType().equals("riseElements:")) {
            binding.edtPrice.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else {
            binding.edtPrice.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        // The current price text becomes the hint, so an empty field still shows the existing
        // value.
        binding.edtPrice.setHint(priceModel.getPriceStr().get());
    }

    public void onClickEdit(View v) {
        // The mode is flipped first because handleInput and the listener both act on the new mode.
        binding.getPrice().setIsEditMode(!binding.getPrice().getIsEditMode().get());
        handleInput();
        listener.onOptionsCalled(binding.getPrice());
        showKeyboard(v, binding.getPrice().getIsEditMode().get());
    }

    public void setOnOptionsCalledListener(OnOptionsCalledListener listener) {
        this.listener = listener;
    }

    private void showKeyboard(View v, boolean showKeyboard) {
        InputMethodManager imm = (InputMethodManager) AppDTLab.Companion.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (showKeyboard) {
                binding.edtPrice.setFocus();
            } else {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    private void handleInput() {
        // This runs only on leaving edit mode, and a non-positive amount leaves the stored price
        // unchanged. For example, entering 12.5 sets newPrice to 12.5 and refreshes the displayed
        // string.
        if (!binding.getPrice().getIsEditMode().get()) {
            double enteredPrice = binding.edtPrice.getEnteredAmount();
            if (enteredPrice > 0) {
                binding.getPrice().getPrice().newPrice = enteredPrice;
                binding.getPrice().setPriceStr(enteredPrice);
            }
        }
    }


}

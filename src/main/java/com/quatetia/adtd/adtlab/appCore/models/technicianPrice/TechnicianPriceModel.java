/*
 * Wraps a technician and their price entry as data-binding observables for one UI row. The
 * constructor formats the entry's newPrice into priceStr and the technician's short name into
 * technicianStr. An edit-mode flag is exposed for toggling. setPriceStr reformats a number as a
 * whole percentage when the price type equals "riseElements:", and as a currency amount otherwise.
 */
package com.quatetia.adtd.adtlab.appCore.models.technicianPrice;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.Technician;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;

public class TechnicianPriceModel {

    private Technician technician;
    private PriceForTechnician price;
    private final ObservableBoolean isEditMode = new ObservableBoolean(false);
    private final ObservableField<String> priceStr = new ObservableField<>();
    /**
     * Set once in the constructor; no setter updates it afterwards.
     */
    private final ObservableField<String> technicianStr;

    public TechnicianPriceModel(Technician technician, PriceForTechnician price) {
        this.technician = technician;
        this.price = price;
        // getPriceText reads this.price, so price must be assigned before this call; a null price
        // throws here.
        setPriceStr(price.newPrice);
        this.technicianStr = new ObservableField<String>(technician.getShortName());
    }

    public Technician getTechnician() {
        return technician;
    }

    public PriceForTechnician getPrice() {
        return price;
    }

    public void setIsEditMode(boolean isEditMode){
        this.isEditMode.set(isEditMode);
    }
    public ObservableBoolean getIsEditMode() {
        return isEditMode;
    }

    public void setPriceStr(double newPrice) {
        priceStr.set(getPriceText(newPrice));
    }

    public ObservableField<String> getPriceStr(){
        return priceStr;
    }

    public ObservableField<String> getTechnicianStr() {
        return technicianStr;
    }

    private String getPriceText(double price) {
        if (this.price.getType().equals("riseElements:")) {
            // The cast truncates toward zero rather than rounding, so 12.9 is shown as 12.
            return String.format(AppDTLab.Companion.getResString(R.string.percentFormat), Integer.valueOf((int) price));
        } else {
            return FormattingUtil.INSTANCE.formatPriceWithCurrency(price, AppDTLab.Companion.getContext());
        }
    }

    @Override
    public String toString() {
        return "TechnicianPriceModel{" +
                "technician=" + technician +
                ", price=" + price +
                ", isEditMode=" + isEditMode +
                '}';
    }
}

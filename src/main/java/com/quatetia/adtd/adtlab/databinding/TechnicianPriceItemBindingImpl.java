/*
 * Binds one technician-price list row to a TechnicianPriceModel and a TechnicianPriceViewHolder,
 * which arrive through setPrice and setHandler or through setVariable. Each setter and each
 * observed field change ORs a bit into mDirtyFlags and requests a rebind. executeBindings later
 * takes and clears those bits under the lock and updates only the views whose masks match. The
 * model's three observable fields are re-registered on each matching pass, so their later changes
 * come back through onFieldChange. Text typed into the two text views flows back into the model
 * through the inverse listeners.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.activity.typeProsthesis.fragment.data.TechnicianPriceViewHolder;
import com.quatetia.adtd.adtlab.appCore.models.technicianPrice.TechnicianPriceModel;
import com.quatetia.adtd.adtlab.appCore.utils.view.input.SumInputView;

public class TechnicianPriceItemBindingImpl extends TechnicianPriceItemBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    /**
     * Reused across rebinds so the button keeps one listener object; setValue only swaps its
     * target holder.
     */
    private OnClickListenerImpl mHandlerOnClickEditAndroidViewViewOnClickListener;
    // Inverse binding: tvPrice text -> price.priceStr
    private InverseBindingListener tvPriceandroidTextAttrChanged = new InverseBindingListener() {
        // Writes the current text into price.priceStr. That set notifies the registered field,
        // which marks bit 0x4 and schedules a rebind; TextViewBindingAdapter.setText then leaves
        // tvPrice alone because its text already matches.
        @Override
        public void onChange() {
            String textString = TextViewBindingAdapter.getTextString(tvPrice);
            TechnicianPriceModel price = mPrice;
            if (price != null) {
                ObservableField<String> pricePriceStr = price.getPriceStr();
                if (pricePriceStr != null) {
                    pricePriceStr.set(textString);
                }
            }
        }
    };
    // Inverse binding: tvTechnician text -> price.technicianStr
    private InverseBindingListener tvTechnicianandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Follows the same path as the price listener but for price.technicianStr, which
            // dirties bit 0x1. A null model or a null field drops the typed text.
            String textString = TextViewBindingAdapter.getTextString(tvTechnician);
            TechnicianPriceModel price = mPrice;
            if (price != null) {
                ObservableField<String> priceTechnicianStr = price.getTechnicianStr();
                if (priceTechnicianStr != null) {
                    priceTechnicianStr.set(textString);
                }
            }
        }
    };

    /**
     * Maps the inflated hierarchy into a five-slot array: index 0 is the root ConstraintLayout and
     * 1 to 4 are the text, sum input and button views. The 3 passed to the superclass is the
     * number of observable slots, matching localFieldId 0 to 2.
     */
    public TechnicianPriceItemBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private TechnicianPriceItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3
            , (ImageView) bindings[4]
            , (SumInputView) bindings[3]
            , (ConstraintLayout) bindings[0]
            , (TextView) bindings[2]
            , (TextView) bindings[1]
            );
        // Clears the tags used for mapping, then tags the root so the binding can be looked up
        // from it. invalidateAll schedules the first full bind.
        this.btnMore.setTag(null);
        this.edtPrice.setTag(null);
        this.itemLayout.setTag(null);
        this.tvPrice.setTag(null);
        this.tvTechnician.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets only bit 0x20, which every mask in executeBindings includes, so the next pass re-reads
     * everything and also attaches the text watchers. It replaces any pending bits rather than
     * ORing into them.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * Stays true while any bit waits; executeBindings is the only place that resets mDirtyFlags to
     * zero.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Id 3 expects a TechnicianPriceModel and id 2 a TechnicianPriceViewHolder, and a wrong type
     * throws ClassCastException. Any other id returns false without side effects.
     */
    @Override
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (3 == variableId) {
            setPrice((TechnicianPriceModel) variable);
        }
        else if (2 == variableId) {
            setHandler((TechnicianPriceViewHolder) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Bit 0x8 is part of every model mask (0x29, 0x2a, 0x2c), so a new model re-reads all three
     * fields. A null model gives null texts, the edit icon, a visible tvPrice and a gone edtPrice.
     */
    @Override
    public void setPrice(TechnicianPriceModel Price) {
        this.mPrice = Price;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }
    /**
     * Bit 0x10 only meets mask 0x30, so a new handler rewires just the button's click listener.
     */
    @Override
    public void setHandler(TechnicianPriceViewHolder Handler) {
        this.mHandler = Handler;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot passed to updateRegistration: 0 is technicianStr, 1 is isEditMode
     * and 2 is priceStr. Returning true makes the caller request a rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangePriceTechnicianStr((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangePriceIsEditMode((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangePricePriceStr((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * A whole-value set reports fieldId 0, so only that id marks bit 0x1. The two methods below
     * apply the same rule for bits 0x2 and 0x4.
     */
    private boolean onChangePriceTechnicianStr(ObservableField<String> PriceTechnicianStr, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePriceIsEditMode(ObservableBoolean PriceIsEditMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePricePriceStr(ObservableField<String> PricePriceStr, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Bits are taken and zeroed under the lock, so a change made during this pass sets fresh
        // bits and causes another rebind instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String priceTechnicianStrGet = null;
        boolean priceIsEditModeGet = false;
        String pricePriceStrGet = null;
        ObservableField<String> priceTechnicianStr = null;
        TechnicianPriceModel price = mPrice;
        int priceIsEditModeViewVISIBLEViewGONE = 0;
        ObservableBoolean priceIsEditMode = null;
        int priceIsEditModeViewGONEViewVISIBLE = 0;
        ObservableField<String> pricePriceStr = null;
        OnClickListenerImpl handlerOnClickEditAndroidViewViewOnClickListener = null;
        TechnicianPriceViewHolder handler = mHandler;
        Drawable priceIsEditModeBtnMoreDrawable = null;

        // Mask 0x2f covers bits 0-3 and 5, meaning any model-side change. For example, after
        // setPrice alone dirtyFlags is 0x8, which matches 0x29, 0x2a and 0x2c, so all three fields
        // are read; 0x8 & 0x30 is 0, so the click listener stays as it is.
        if ((dirtyFlags & 0x2fL) != 0) {
            if ((dirtyFlags & 0x29L) != 0) {
                if (price != null) {
                    // read price.technicianStr
                    priceTechnicianStr = price.getTechnicianStr();
                }
                // Registration is updated even with a null field, so a replaced model's old field
                // stops reaching onFieldChange and the new field starts.
                updateRegistration(0, priceTechnicianStr);

                if (priceTechnicianStr != null) {
                    // read price.technicianStr.get()
                    priceTechnicianStrGet = priceTechnicianStr.get();
                }
            }
            // When edit mode is true, the row shows the done icon, edtPrice is VISIBLE and tvPrice
            // is GONE. When it is false or the field is missing, the row shows the edit icon and
            // the reverse, so exactly one price view is shown.
            if ((dirtyFlags & 0x2aL) != 0) {
                if (price != null) {
                    // read price.isEditMode
                    priceIsEditMode = price.getIsEditMode();
                }
                updateRegistration(1, priceIsEditMode);

                if (priceIsEditMode != null) {
                    // read price.isEditMode.get()
                    priceIsEditModeGet = priceIsEditMode.get();
                }
                if((dirtyFlags & 0x2aL) != 0) {
                    if(priceIsEditModeGet) {
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400L;
                    }
                }

                // read price.isEditMode.get() ? @drawable/ic_done_white_24dp : @drawable/ic_edit
                priceIsEditModeBtnMoreDrawable = AppCompatResources.getDrawable(btnMore.getContext(), priceIsEditModeGet ? R.drawable.ic_done_white_24dp : R.drawable.ic_edit);
                // read price.isEditMode.get() ? View.GONE : View.VISIBLE
                priceIsEditModeViewGONEViewVISIBLE = priceIsEditModeGet ? View.GONE : View.VISIBLE;
                // read price.isEditMode.get() ? View.VISIBLE : View.GONE
                priceIsEditModeViewVISIBLEViewGONE = priceIsEditModeGet ? View.VISIBLE : View.GONE;
            }
            if ((dirtyFlags & 0x2cL) != 0) {
                if (price != null) {
                    // read price.priceStr
                    pricePriceStr = price.getPriceStr();
                }
                updateRegistration(2, pricePriceStr);

                if (pricePriceStr != null) {
                    // read price.priceStr.get()
                    pricePriceStrGet = pricePriceStr.get();
                }
            }
        }

        if ((dirtyFlags & 0x30L) != 0) {
                // With a null handler no listener is built, so the null passed below removes the
                // button's click listener.
                if (handler != null) {
                    // read handler::onClickEdit
                    handlerOnClickEditAndroidViewViewOnClickListener = (((mHandlerOnClickEditAndroidViewViewOnClickListener == null) ? (mHandlerOnClickEditAndroidViewViewOnClickListener = new OnClickListenerImpl()) : mHandlerOnClickEditAndroidViewViewOnClickListener).setValue(handler));
                }
        }
        if ((dirtyFlags & 0x2aL) != 0) {
            this.btnMore.setImageDrawable(priceIsEditModeBtnMoreDrawable);
            this.edtPrice.setVisibility(priceIsEditModeViewVISIBLEViewGONE);
            this.tvPrice.setVisibility(priceIsEditModeViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0x30L) != 0) {
            this.btnMore.setOnClickListener(handlerOnClickEditAndroidViewViewOnClickListener);
        }
        if ((dirtyFlags & 0x2cL) != 0) {
            TextViewBindingAdapter.setText(this.tvPrice, pricePriceStrGet);
        }
        // Only bit 0x20 attaches the watchers, so they are installed on the first bind or after
        // invalidateAll and then stay across model changes. Because the listeners read mPrice when
        // called, they always write to the current model.
        if ((dirtyFlags & 0x20L) != 0) {
            TextViewBindingAdapter.setTextWatcher(this.tvPrice, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, tvPriceandroidTextAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.tvTechnician, (TextViewBindingAdapter.BeforeTextChanged)null, (TextViewBindingAdapter.OnTextChanged)null, (TextViewBindingAdapter.AfterTextChanged)null, tvTechnicianandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(this.tvTechnician, priceTechnicianStrGet);
        }
    }
    /**
     * One instance is cached per binding and pointed at the current holder; a click forwards the
     * clicked view to onClickEdit.
     */
    public static class OnClickListenerImpl implements View.OnClickListener{
        private TechnicianPriceViewHolder value;
        public OnClickListenerImpl setValue(TechnicianPriceViewHolder value) {
            this.value = value;
            // Returning null for a null holder makes the setter call clear the listener, so
            // onClick is never installed with a null target.
            return value == null ? null : this;
        }
        @Override
        public void onClick(View arg0) {
            this.value.onClickEdit(arg0); 
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): price.technicianStr
        flag 1 (0x2L): price.isEditMode
        flag 2 (0x4L): price.priceStr
        flag 3 (0x8L): price
        flag 4 (0x10L): handler
        flag 5 (0x20L): null
        flags 6-11 (0x40L-0x800L): branches of price.isEditMode.get()
    flag mapping end*/
}

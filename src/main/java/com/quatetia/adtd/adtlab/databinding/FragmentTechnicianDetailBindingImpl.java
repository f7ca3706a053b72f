/*
 * Concrete binding for fragment_technician_detail. A static table gives each view that has an id a
 * slot from 1 to 38. mapBindings walks the root and fills a 39-slot array, with slot 0 holding the
 * root LinearLayout, and the private constructor casts each slot to its field type and passes them
 * all to the abstract parent. The layout has no variables or observable fields, so the rebind
 * cycle of invalidateAll, requestRebind and executeBindings only sets and clears a dirty flag, and
 * every read and write of that flag happens under the instance lock.
 */
package com.quatetia.adtd.adtlab.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.R;

public class FragmentTechnicianDetailBindingImpl extends FragmentTechnicianDetailBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.scrollView, 1);
        sViewsWithIds.put(R.id.avatarContainer, 2);
        sViewsWithIds.put(R.id.technicianAvatar, 3);
        sViewsWithIds.put(R.id.technicianName, 4);
        sViewsWithIds.put(R.id.additionalRole, 5);
        sViewsWithIds.put(R.id.contactsTitle, 6);
        sViewsWithIds.put(R.id.contactsDivider, 7);
        sViewsWithIds.put(R.id.contactsBackground, 8);
        sViewsWithIds.put(R.id.phoneTitle, 9);
        sViewsWithIds.put(R.id.phoneNumber, 10);
        sViewsWithIds.put(R.id.btnCall, 11);
        sViewsWithIds.put(R.id.phoneDivider, 12);
        sViewsWithIds.put(R.id.tvMailTitle, 13);
        sViewsWithIds.put(R.id.tvMail, 14);
        sViewsWithIds.put(R.id.btnMail, 15);
        sViewsWithIds.put(R.id.mailDivider, 16);
        sViewsWithIds.put(R.id.tvAddressTitle, 17);
        sViewsWithIds.put(R.id.tvAddress, 18);
        sViewsWithIds.put(R.id.addressDivider, 19);
        sViewsWithIds.put(R.id.noteTitle, 20);
        sViewsWithIds.put(R.id.noteTitleDivider, 21);
        sViewsWithIds.put(R.id.tvNote, 22);
        sViewsWithIds.put(R.id.noteDivider, 23);
        sViewsWithIds.put(R.id.technicianActionsGroup, 24);
        sViewsWithIds.put(R.id.actionsDividerTop, 25);
        sViewsWithIds.put(R.id.actionsBackground, 26);
        sViewsWithIds.put(R.id.btnTechnicianOrdersCounting, 27);
        sViewsWithIds.put(R.id.technicianOrdersCountingDivider, 28);
        sViewsWithIds.put(R.id.btnTechnicianOrders, 29);
        sViewsWithIds.put(R.id.technicianOrdersDivider, 30);
        sViewsWithIds.put(R.id.btnPrices, 31);
        sViewsWithIds.put(R.id.pricesDivider, 32);
        sViewsWithIds.put(R.id.btnPrintPrices, 33);
        sViewsWithIds.put(R.id.printPricesDivider, 34);
        sViewsWithIds.put(R.id.sendLinkDivider, 35);
        sViewsWithIds.put(R.id.btnSendLink, 36);
        sViewsWithIds.put(R.id.sendLinkDividerBottom, 37);
        sViewsWithIds.put(R.id.sendLoginLinkProgress, 38);
    }
    /**
     * The root LinearLayout takes slot 0. It has no entry in the id table and is reached only
     * through the array.
     */
    @NonNull
    private final android.widget.LinearLayout boundView0;

    public FragmentTechnicianDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 39 slots are one for the root plus 38 id-mapped views, and the filled array feeds
        // the private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds));
    }
    private FragmentTechnicianDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base class there are no observable local fields to track, which matches
        // onFieldChange returning false. The arguments follow the parent constructor's
        // alphabetical order, not slot order.
        super(bindingComponent, root, 0
            , (android.view.View) bindings[26]
            , (android.view.View) bindings[25]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[19]
            , (androidx.cardview.widget.CardView) bindings[2]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[27]
            , (android.view.View) bindings[8]
            , (android.view.View) bindings[7]
            , (android.widget.TextView) bindings[6]
            , (android.view.View) bindings[16]
            , (android.view.View) bindings[23]
            , (android.widget.TextView) bindings[20]
            , (android.view.View) bindings[21]
            , (android.view.View) bindings[12]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[9]
            , (android.view.View) bindings[32]
            , (android.view.View) bindings[34]
            , (android.widget.ScrollView) bindings[1]
            , (android.view.View) bindings[35]
            , (android.view.View) bindings[37]
            , (android.widget.ProgressBar) bindings[38]
            , (androidx.constraintlayout.widget.Group) bindings[24]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.TextView) bindings[4]
            , (android.view.View) bindings[28]
            , (android.view.View) bindings[30]
            , (android.widget.TextView) bindings[18]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[22]
            );
        this.boundView0 = (android.widget.LinearLayout) bindings[0];
        // Clearing the root's own tag and then calling setRootTag marks the root with this
        // binding.
        this.boundView0.setTag(null);
        setRootTag(root);
        // This schedules the first binding pass, which for this layout only sets and then clears
        // the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The value 1 marks the whole binding dirty, and requestRebind then schedules
        // executeBindings, which resets it to 0.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // This returns true between invalidateAll and the next run of executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so nothing is stored and every variableId reports
        // true.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no field change ever marks this binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        // This only resets the flag, because no binding expression writes to any view.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    /**
     * The field holds all bits set once the parent constructor returns, and the constructor's
     * later call to invalidateAll overwrites it with 1.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

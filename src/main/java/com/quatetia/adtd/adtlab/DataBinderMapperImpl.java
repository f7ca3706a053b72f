/*
 * Maps layout resource ids and root-view tags to data-binding objects for fourteen layouts, and
 * maps binding variable ids to their names. A static table turns each R.layout id into a local
 * code from 1 to 14. getDataBinder switches on that code, checks the root view's tag string, and
 * builds the matching binding class. getLayoutId goes the other way, from a tag string back to the
 * R.layout id, using a nested holder class. convertBrIdToString reads a second holder that pairs
 * each BR number with its variable name, and collectDependencies returns a list with one instance
 * of the base adapters library's mapper.
 */
package com.quatetia.adtd.adtlab;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.quatetia.adtd.adtlab.databinding.ActivityAddNoteBindingImpl;
import com.quatetia.adtd.adtlab.databinding.ActivityOrderColorMarkBindingImpl;
import com.quatetia.adtd.adtlab.databinding.FragmentAddEditNoteBindingImpl;
import com.quatetia.adtd.adtlab.databinding.FragmentApplyFirebaseBindingImpl;
import com.quatetia.adtd.adtlab.databinding.FragmentBillingBindingImpl;
import com.quatetia.adtd.adtlab.databinding.FragmentNotesListBindingImpl;
import com.quatetia.adtd.adtlab.databinding.FragmentRegistrationBindingImpl;
import com.quatetia.adtd.adtlab.databinding.FragmentStatisticDetailsBindingImpl;
import com.quatetia.adtd.adtlab.databinding.FragmentStatisticElementProsthesisListBindingImpl;
import com.quatetia.adtd.adtlab.databinding.FragmentStatisticOrdersListBindingImpl;
import com.quatetia.adtd.adtlab.databinding.FragmentStatisticSelectionBindingImpl;
import com.quatetia.adtd.adtlab.databinding.FragmentStatisticTypesProsthesisListBindingImpl;
import com.quatetia.adtd.adtlab.databinding.FragmentTechnicianDetailBindingImpl;
import com.quatetia.adtd.adtlab.databinding.TechnicianPriceItemBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1, not 0, because SparseIntArray.get returns 0 for a missing key. Zero
   * therefore means "layout not handled here", and the greater-than-zero checks in both
   * getDataBinder overloads rely on that.
   */
  private static final int LAYOUT_ACTIVITYADDNOTE = 1;

  private static final int LAYOUT_ACTIVITYORDERCOLORMARK = 2;

  private static final int LAYOUT_FRAGMENTADDEDITNOTE = 3;

  private static final int LAYOUT_FRAGMENTAPPLYFIREBASE = 4;

  private static final int LAYOUT_FRAGMENTBILLING = 5;

  private static final int LAYOUT_FRAGMENTNOTESLIST = 6;

  private static final int LAYOUT_FRAGMENTREGISTRATION = 7;

  private static final int LAYOUT_FRAGMENTSTATISTICDETAILS = 8;

  private static final int LAYOUT_FRAGMENTSTATISTICELEMENTPROSTHESISLIST = 9;

  private static final int LAYOUT_FRAGMENTSTATISTICORDERSLIST = 10;

  private static final int LAYOUT_FRAGMENTSTATISTICSELECTION = 11;

  private static final int LAYOUT_FRAGMENTSTATISTICTYPESPROSTHESISLIST = 12;

  private static final int LAYOUT_FRAGMENTTECHNICIANDETAIL = 13;

  private static final int LAYOUT_TECHNICIANPRICEITEM = 14;

  /**
   * Keyed by R.layout id, with the local code as the value. The capacity of 14 matches the number
   * of puts below, so adding a layout means adding a constant, a put here, a switch case and a tag
   * entry in InnerLayoutIdLookup.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(14);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_add_note, LAYOUT_ACTIVITYADDNOTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_order_color_mark, LAYOUT_ACTIVITYORDERCOLORMARK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_add_edit_note, LAYOUT_FRAGMENTADDEDITNOTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_apply_firebase, LAYOUT_FRAGMENTAPPLYFIREBASE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_billing, LAYOUT_FRAGMENTBILLING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_notes_list, LAYOUT_FRAGMENTNOTESLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_registration, LAYOUT_FRAGMENTREGISTRATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_statistic_details, LAYOUT_FRAGMENTSTATISTICDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_statistic_element_prosthesis_list, LAYOUT_FRAGMENTSTATISTICELEMENTPROSTHESISLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_statistic_orders_list, LAYOUT_FRAGMENTSTATISTICORDERSLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_statistic_selection, LAYOUT_FRAGMENTSTATISTICSELECTION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_statistic_types_prosthesis_list, LAYOUT_FRAGMENTSTATISTICTYPESPROSTHESISLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_technician_detail, LAYOUT_FRAGMENTTECHNICIANDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.technician_price_item, LAYOUT_TECHNICIANPRICEITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For a layout id that is absent from the table, this yields 0, so the switch is skipped and
    // the method returns null instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read before the switch, so any handled layout whose root view has no tag fails
      // here with a RuntimeException, whichever case it would have reached.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYADDNOTE: {
          // equals is called on the literal, so a tag that is not a String, or a String with a
          // different suffix, simply fails the match and falls through to the
          // IllegalArgumentException, which includes the received tag for diagnosis.
          if ("layout/activity_add_note_0".equals(tag)) {
            return new ActivityAddNoteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_add_note is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYORDERCOLORMARK: {
          if ("layout/activity_order_color_mark_0".equals(tag)) {
            return new ActivityOrderColorMarkBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_order_color_mark is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTADDEDITNOTE: {
          if ("layout/fragment_add_edit_note_0".equals(tag)) {
            return new FragmentAddEditNoteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_add_edit_note is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTAPPLYFIREBASE: {
          if ("layout/fragment_apply_firebase_0".equals(tag)) {
            return new FragmentApplyFirebaseBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_apply_firebase is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBILLING: {
          if ("layout/fragment_billing_0".equals(tag)) {
            return new FragmentBillingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_billing is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTNOTESLIST: {
          if ("layout/fragment_notes_list_0".equals(tag)) {
            return new FragmentNotesListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_notes_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTREGISTRATION: {
          if ("layout/fragment_registration_0".equals(tag)) {
            return new FragmentRegistrationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_registration is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTATISTICDETAILS: {
          if ("layout/fragment_statistic_details_0".equals(tag)) {
            return new FragmentStatisticDetailsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_statistic_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTATISTICELEMENTPROSTHESISLIST: {
          if ("layout/fragment_statistic_element_prosthesis_list_0".equals(tag)) {
            return new FragmentStatisticElementProsthesisListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_statistic_element_prosthesis_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTATISTICORDERSLIST: {
          if ("layout/fragment_statistic_orders_list_0".equals(tag)) {
            return new FragmentStatisticOrdersListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_statistic_orders_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTATISTICSELECTION: {
          if ("layout/fragment_statistic_selection_0".equals(tag)) {
            return new FragmentStatisticSelectionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_statistic_selection is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTSTATISTICTYPESPROSTHESISLIST: {
          if ("layout/fragment_statistic_types_prosthesis_list_0".equals(tag)) {
            return new FragmentStatisticTypesProsthesisListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_statistic_types_prosthesis_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTECHNICIANDETAIL: {
          if ("layout/fragment_technician_detail_0".equals(tag)) {
            return new FragmentTechnicianDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_technician_detail is invalid. Received: " + tag);
        }
        // Like every case above, this one either returns a new binding or throws. Since the switch
        // covers all codes from 1 to 14, a layout found in the table never reaches the final
        // return.
        case  LAYOUT_TECHNICIANPRICEITEM: {
          if ("layout/technician_price_item_0".equals(tag)) {
            return new TechnicianPriceItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for technician_price_item is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  /**
   * Array overload: a null or empty array returns null before any lookup is done.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a handled layout, only the first view's tag is checked, and a missing tag throws. No
    // case here builds a binding, so every path that does not throw ends in null.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse of getDataBinder's tag check. A null tag or a tag that is not registered gives 0. For
   * example, "layout/fragment_billing_0" gives R.layout.fragment_billing, which getDataBinder then
   * accepts with that same tag.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // The first call here triggers the Java class initialisation of InnerLayoutIdLookup, so its
    // map is filled only when a tag lookup is first needed. The Integer is unboxed only after the
    // null check, which avoids a NullPointerException.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * SparseArray.get returns null for an absent key. For example, 3 gives "price", while 6 or -1
   * give null, and that null is passed on to the caller unchanged.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * The list is sized for exactly the one dependency added below, and a new list with a new mapper
   * instance is built on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * The keys 0 to 5 and their names must stay identical to the constants in BR. A BR number that
   * is added there without a put here would turn into null in convertBrIdToString.
   */
  private static class InnerBrLookup {
    /**
     * The capacity of 6 matches the six puts in the static block.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(6);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "actionHandler");
      sKeys.put(2, "handler");
      sKeys.put(3, "price");
      sKeys.put(4, "statisticViewModel");
      sKeys.put(5, "viewModel");
    }
  }

  /**
   * Holder class, so that its static map is built on first use rather than when
   * DataBinderMapperImpl itself is loaded.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The keys must match, character for character, the tag literals tested in getDataBinder. If
     * one side changes without the other, getLayoutId returns a layout id whose binding then
     * rejects the tag, or returns 0.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(14);

    static {
      sKeys.put("layout/activity_add_note_0", R.layout.activity_add_note);
      sKeys.put("layout/activity_order_color_mark_0", R.layout.activity_order_color_mark);
      sKeys.put("layout/fragment_add_edit_note_0", R.layout.fragment_add_edit_note);
      sKeys.put("layout/fragment_apply_firebase_0", R.layout.fragment_apply_firebase);
      sKeys.put("layout/fragment_billing_0", R.layout.fragment_billing);
      sKeys.put("layout/fragment_notes_list_0", R.layout.fragment_notes_list);
      sKeys.put("layout/fragment_registration_0", R.layout.fragment_registration);
      sKeys.put("layout/fragment_statistic_details_0", R.layout.fragment_statistic_details);
      sKeys.put("layout/fragment_statistic_element_prosthesis_list_0", R.layout.fragment_statistic_element_prosthesis_list);
      sKeys.put("layout/fragment_statistic_orders_list_0", R.layout.fragment_statistic_orders_list);
      sKeys.put("layout/fragment_statistic_selection_0", R.layout.fragment_statistic_selection);
      sKeys.put("layout/fragment_statistic_types_prosthesis_list_0", R.layout.fragment_statistic_types_prosthesis_list);
      sKeys.put("layout/fragment_technician_detail_0", R.layout.fragment_technician_detail);
      sKeys.put("layout/technician_price_item_0", R.layout.technician_price_item);
    }
  }
}

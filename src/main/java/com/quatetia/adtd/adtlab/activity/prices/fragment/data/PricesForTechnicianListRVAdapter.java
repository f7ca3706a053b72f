/*
 * Lists PriceForTechnician entries, showing each row's stored new price at once and filling in the
 * referenced item's name and reference price from a repository on a background task. The type
 * string given at construction picks both the price format (currency or percent) and the
 * repository that DataLoader queries. Each bound view is tagged with the price's _id, so a late
 * result is written only if the view still shows that price. Clicks hand the entry at the holder's
 * current position to an optional listener.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment.data;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.PriceForTechnician;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.RiseElementsRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class PricesForTechnicianListRVAdapter extends RecyclerView.Adapter<PricesForTechnicianListRVAdapter
    .PricesListViewHolder> {

  public static final String TAG = "my_logs";
  private static final String TAG_DEBUG = "PricesForTechLRVAdapter";
  private OnItemClickListener itemClickListener;
  private List<PriceForTechnician> prices;
  /**
   * One of "typeProsthesis:", "elementProsthesis:" or "riseElements:", colon included; any other
   * value makes binding throw, and a null makes the switch on it throw NullPointerException.
   */
  private String type;
  private int typePrice;
  /**
   * Used for currency formatting both during binding and inside DataLoader.
   */
  private Context context;

  public void setItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public PricesForTechnicianListRVAdapter(List<PriceForTechnician> prices, String type, int typePrice, Context context) {
    Log.d(TAG, "type = " + type);
    this.prices = prices;
    this.type = type;
    this.typePrice = typePrice;
    this.context = context;
  }


  @Override
  public PricesListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
    View view = layoutInflater.inflate(R.layout.v2_prices_list_item, viewGroup, false);
    return new PricesListViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull PricesListViewHolder pricesListViewHolder,
                               int position) {

    PriceForTechnician price = prices.get(position);

    // Placeholder text is set first so a recycled row does not keep the previous item's name and
    // price while the lookup runs.
    pricesListViewHolder.name.setText(AppDTLab.Companion.getResString(R.string.loading_text));
    pricesListViewHolder.tvForTechnician.setText(AppDTLab.Companion.getResString(R.string.price_technicianPriceText));
    // DataLoader.onPostExecute compares against this _id tag to tell whether the view still
    // belongs to this price.
    pricesListViewHolder.name.setTag(price._id);
    pricesListViewHolder.originalPrice.setText(AppDTLab.Companion.getResString(R.string.loading_text));
    pricesListViewHolder.originalPrice.setTag(price._id);
    pricesListViewHolder.doctorPrice.setTag(price._id);
    String priceForView = "";
    switch (type) {
      case "typeProsthesis:":
      case "elementProsthesis:":
        priceForView = FormattingUtil.INSTANCE.formatPriceWithCurrency(price.newPrice, this.context);
        break;
      case "riseElements:":
        // Percent types are cast to int, so a stored 12.7 shows as 12 in the percent format.
        priceForView = String.format(AppDTLab.Companion.getResString(R.string.percentFormat), (int) price.newPrice);
        break;
      default:
        throw new IllegalArgumentException("unknown type");
    }
    pricesListViewHolder.doctorPrice.setText(priceForView);
    pricesListViewHolder.cardView.setOnClickListener(view -> {
      // The position is read when the row is clicked, not when it is bound, so a moved row reports
      // the right price and a detached one (NO_POSITION) reports nothing.
      if (itemClickListener != null && pricesListViewHolder.getAdapterPosition() != RecyclerView.NO_POSITION) {
        itemClickListener.onItemClicked(prices.get(pricesListViewHolder.getAdapterPosition()));
      }
    });

    // A new task starts on every bind, including rebinds of the same row; the tag check drops
    // results for views that have since been bound to another price.
    new DataLoader(pricesListViewHolder.name, pricesListViewHolder.originalPrice,
        pricesListViewHolder.doctorPrice, price.elementId, price.newPrice, position).execute();
  }

  @Override
  public int getItemCount() {
    return prices.size();
  }

  static class PricesListViewHolder extends RecyclerView.ViewHolder {
    CardView cardView;
    TextView name;
    TextView tvForTechnician;
    TextView originalPrice;
    TextView doctorPrice;

    PricesListViewHolder(View v) {
      super(v);
      cardView = (CardView) v.findViewById(R.id.v2_prices_list_item_cv);
      name = (TextView) v.findViewById(R.id.v2_prices_list_item_name);
      tvForTechnician = (TextView) v.findViewById(R.id.prices_list_item_textView2);
      originalPrice = (TextView) v.findViewById(R.id.v2_prices_list_item_originalPrice);
      doctorPrice = (TextView) v.findViewById(R.id.v2_prices_list_item_doctorPrice);
    }
  }

  public interface OnItemClickListener {
    void onItemClicked(PriceForTechnician price);
  }

  /**
   * Loads the referenced item's name and price off the main thread, compares that price with the
   * row's new price, and writes the result to the row's views on the main thread. It is an inner
   * class because it reads the adapter's type, context and prices.
   */
  private class DataLoader extends AsyncTask<Void, Void, Void> {

    private double doctorPrice;
    private String name;
    private boolean biggest;
    private String objectId;
    private String price;
    private int position;
    /**
     * Weak references keep the task from holding the row views alive after they are gone; each is
     * checked for null before use.
     */
    private WeakReference<TextView> mNameWeakReference;
    private WeakReference<TextView> mOriginalPriceWeakReference;
    private WeakReference<TextView> mDoctorPriceWeakReference;

    public DataLoader(TextView name, TextView originalPrice, TextView doctorPrice, String objectId,
                      double price, int position) {
      this.objectId = objectId;
      this.position = position;
      this.doctorPrice = price;
      mNameWeakReference = new WeakReference<>(name);
      mOriginalPriceWeakReference = new WeakReference<>(originalPrice);
      mDoctorPriceWeakReference = new WeakReference<>(doctorPrice);
    }

    @Override
    protected Void doInBackground(Void... voids) {

      switch (type) {
        case "typeProsthesis:":
          // elementId carries the type prefix, which is stripped to get the repository id; for
          // example, "typeProsthesis:abc" becomes "abc".
          String typeProsthesisId = objectId.replace("typeProsthesis:", "");
          TypeProsthesis typeProsthesis = TypeProsthesisRepo.Companion.getInstance().getTypeProsthesis(typeProsthesisId);
          name = typeProsthesis.name;
          // biggest is true when the reference price exceeds the row's new price: a new price of
          // 80 against 100 gives true, and equal prices give false.
          biggest = doctorPrice < typeProsthesis.price;
          price = FormattingUtil.INSTANCE.formatPriceWithCurrency(typeProsthesis.price, context);
          break;
        case "elementProsthesis:":
          String elementProsthesisId = objectId.replace("elementProsthesis:", "");
          ElementProsthesis elementProsthesis = ElementProsthesisRepo.Companion.getInstance().getElementProsthesis(elementProsthesisId);
          name = elementProsthesis.name;
          biggest = doctorPrice < elementProsthesis.price;
          price = FormattingUtil.INSTANCE.formatPriceWithCurrency(elementProsthesis.price, context);
          break;
        case "riseElements:":
          String riseId = objectId.replace("riseElements:", "");
          RiseElement riseElement = RiseElementsRepo.Companion.getInstance().getRiseElement(riseId);
          name = riseElement.name;
          biggest = doctorPrice < riseElement.price;
          price = String.format(AppDTLab.Companion.getResString(R.string.percentFormat), (int) riseElement.price);
          break;
        default:
          throw new IllegalArgumentException("unknown type");
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // The checks below look up prices.get(position) again, so the list must still hold that
      // index when the task finishes.
      super.onPostExecute(aVoid);
      // Views whose tag no longer matches have been recycled for another item
      if (mNameWeakReference != null && mNameWeakReference.get() != null &&
          prices.get(position)._id.equals(mNameWeakReference.get().getTag())) {
        mNameWeakReference.get().setText(name);
      }
      if (mOriginalPriceWeakReference != null && mOriginalPriceWeakReference.get() != null &&
          prices.get(position)._id.equals(mOriginalPriceWeakReference.get().getTag())) {
        mOriginalPriceWeakReference.get().setText(price);
        // The two fields get opposite colors: when biggest is true the reference price is green
        // and the new price red, and otherwise the reverse.
        mOriginalPriceWeakReference.get().setTextColor(biggest ? Color.GREEN : Color.RED);
      }
      if (mDoctorPriceWeakReference != null && mDoctorPriceWeakReference.get() != null &&
          prices.get(position)._id.equals(mDoctorPriceWeakReference.get().getTag())) {
        // Only the color changes here; the new price text was already set during binding.
        mDoctorPriceWeakReference.get().setTextColor(biggest ? Color.RED : Color.GREEN);
      }
    }
  }
}

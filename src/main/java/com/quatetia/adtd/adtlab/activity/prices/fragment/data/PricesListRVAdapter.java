/*
 * Lists Price entries: each row shows the entry's new price right away, then a background
 * DataLoader fetches the referenced item's name and reference price and colors both prices by
 * which is higher. The type string set in the constructor drives both the formatting (currency for
 * prosthesis types and elements, percent for rise elements) and the repository used. Views carry
 * the price's _id as a tag, so a late result reaches only a view that still shows that price.
 * Clicks pass the Price at the holder's current position to an optional listener.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment.data;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;
import com.quatetia.adtd.adtlab.appCore.AppDTLab;
import com.quatetia.adtd.adtlab.appCore.log.Log;
import com.quatetia.adtd.adtlab.appCore.models.ElementProsthesis;
import com.quatetia.adtd.adtlab.appCore.models.Price;
import com.quatetia.adtd.adtlab.appCore.models.RiseElement;
import com.quatetia.adtd.adtlab.appCore.models.TypeProsthesis;
import com.quatetia.adtd.adtlab.appCore.repositories.elements_prosthesis.ElementProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.rise_elements.RiseElementsRepo;
import com.quatetia.adtd.adtlab.appCore.repositories.type_prosthesis.TypeProsthesisRepo;
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class PricesListRVAdapter extends RecyclerView.Adapter<PricesListRVAdapter
    .PricesListViewHolder> {

  public static final String TAG = "my_logs";
  private OnItemClickListener itemClickListener;
  private List<Price> prices;
  /**
   * Expected to be "typeProsthesis:", "elementProsthesis:" or "riseElements:" with the trailing
   * colon; the constructor only logs whether it is null, and a null later makes the switch in
   * binding throw NullPointerException.
   */
  private String type;
  private Context context;

  public void setItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  public PricesListRVAdapter(List<Price> prices, String type, Context context) {
    Log.d(TAG, "type = " + type);
    this.prices = prices;
    this.type = type;
    this.context = context;
    if (type == null) {
      Log.d(TAG, "type == null");
    } else {
      Log.d(TAG, "type != null");
    }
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

    Price price = prices.get(position);

    // Loading text replaces whatever a recycled holder showed until the task fills in the real
    // name and reference price.
    pricesListViewHolder.name.setText(AppDTLab.Companion.getResString(R.string.loading_text));
    // All three price views get the same _id tag, which DataLoader checks before writing.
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
        // The cast to int truncates, so a percent of 7.9 displays as 7.
        priceForView = String.format(AppDTLab.Companion.getResString(R.string.percentFormat), (int) price.newPrice);
        break;
      default:
        throw new IllegalArgumentException("unknown type");
    }
    Log.d(TAG, "onBindViewHolder after switch");
    pricesListViewHolder.doctorPrice.setText(priceForView);
    pricesListViewHolder.cardView.setOnClickListener(view -> {
      // Position is taken at click time because the holder may have moved since binding;
      // NO_POSITION means it is detached and the click is ignored.
      int pos = pricesListViewHolder.getAdapterPosition();
      if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
        itemClickListener.onItemClicked(prices.get(pos));
      }
    });

    // Each bind starts its own task, so several may run for one holder; the tag check keeps only
    // results for the price the view still shows.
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
    TextView originalPrice;
    TextView doctorPrice;

    PricesListViewHolder(View v) {
      super(v);
      cardView = (CardView) v.findViewById(R.id.v2_prices_list_item_cv);
      name = (TextView) v.findViewById(R.id.v2_prices_list_item_name);
      originalPrice = (TextView) v.findViewById(R.id.v2_prices_list_item_originalPrice);
      doctorPrice = (TextView) v.findViewById(R.id.v2_prices_list_item_doctorPrice);
    }
  }

  public interface OnItemClickListener {
    void onItemClicked(Price price);
  }

  /**
   * Runs the repository lookup in doInBackground and applies the results in onPostExecute on the
   * main thread; as an inner class it reads the adapter's type, context and prices list.
   */
  private class DataLoader extends AsyncTask<Void, Void, Void> {

    private double doctorPrice;
    private String name;
    private boolean biggest;
    private String objectId;
    private String price;
    private int position;
    /**
     * Held weakly so a pending task does not keep row views alive; a cleared reference skips that
     * view's update.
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
          // The repository id is elementId with its type prefix removed; for example,
          // "typeProsthesis:abc" gives "abc".
          String typeProsthesisId = objectId.replace("typeProsthesis:", "");
          TypeProsthesis typeProsthesis = TypeProsthesisRepo.Companion.getInstance().getTypeProsthesis(typeProsthesisId);
          name = typeProsthesis.name;
          // True only when the repository price is strictly above the row's new price, such as 100
          // against 80; equal prices give false.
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
          // Formatted the same way as the row's percent value during binding, truncated to int.
          price = String.format(AppDTLab.Companion.getResString(R.string.percentFormat), (int) riseElement.price);
          break;
        default:
          throw new IllegalArgumentException("unknown type");
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      // Each check below re-reads prices.get(position), so that index must still exist in the list
      // when the task completes.
      super.onPostExecute(aVoid);
      // Views whose tag no longer matches have been recycled for another item
      if (mNameWeakReference != null && mNameWeakReference.get() != null &&
          prices.get(position)._id.equals(mNameWeakReference.get().getTag())) {
        mNameWeakReference.get().setText(name);
      }
      if (mOriginalPriceWeakReference != null && mOriginalPriceWeakReference.get() != null &&
          prices.get(position)._id.equals(mOriginalPriceWeakReference.get().getTag())) {
        mOriginalPriceWeakReference.get().setText(price);
        // The reference price turns green when it exceeds the new price and red otherwise; the new
        // price gets the opposite color below.
        mOriginalPriceWeakReference.get().setTextColor(biggest ? Color.GREEN : Color.RED);
      }
      if (mDoctorPriceWeakReference != null && mDoctorPriceWeakReference.get() != null &&
          prices.get(position)._id.equals(mDoctorPriceWeakReference.get().getTag())) {
        mDoctorPriceWeakReference.get().setTextColor(biggest ? Color.RED : Color.GREEN);
      }
    }
  }
}

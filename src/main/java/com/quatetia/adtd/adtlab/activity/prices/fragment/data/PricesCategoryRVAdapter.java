/*
 * Shows the static category list from PricesCategoryItemsData as card rows and reports the chosen
 * category's id to a listener. Row count and row text both read PricesCategoryItemsData.ITEMS, so
 * the list's order is the display order, and a click maps the holder's current position back into
 * the same list to get the id.
 */
package com.quatetia.adtd.adtlab.activity.prices.fragment.data;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.quatetia.adtd.adtlab.R;

public class PricesCategoryRVAdapter extends RecyclerView.Adapter<PricesCategoryRVAdapter
    .PricesCategoryViewHolder> {


  /**
   * May stay null, in which case clicks are ignored.
   */
  private OnItemClickListener itemClickListener;

  public OnItemClickListener getItemClickListener() {
    return itemClickListener;
  }

  public void setItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  @Override
  public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);
  }


  @Override
  public PricesCategoryViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());
    View view = layoutInflater.inflate(R.layout.v2_prices_select_category_item, viewGroup, false);
    return new PricesCategoryViewHolder(view);
  }

  @Override
  public void onBindViewHolder(@NonNull PricesCategoryViewHolder pricesCategoryViewHolder,
                               int position) {

    pricesCategoryViewHolder.textData.setText(PricesCategoryItemsData.ITEMS.get(position).content);
    pricesCategoryViewHolder.cardView.setOnClickListener(view -> {
      // The position is read at click time rather than captured at bind time, because the holder
      // can move or be recycled after binding; NO_POSITION means it is no longer tied to an item.
      int pos = pricesCategoryViewHolder.getAdapterPosition();
      if (itemClickListener != null && pos != RecyclerView.NO_POSITION) {
        itemClickListener.onItemClicked(PricesCategoryItemsData.ITEMS.get(pos).id);
      }
    });
  }

  @Override
  public int getItemCount() {
    return PricesCategoryItemsData.ITEMS.size();
  }

  static class PricesCategoryViewHolder extends RecyclerView.ViewHolder {
    CardView cardView;
    TextView textData;

    PricesCategoryViewHolder(View v) {
      super(v);
      cardView = (CardView) v.findViewById(R.id.v2_pricesSelectCategory_list_item_cardView);
      textData = (TextView) v.findViewById(R.id.v2_pricesSelectCategory_list_item_text);
    }
  }

  /**
   * Receives the category id (1 to 3), not the list index.
   */
  public interface OnItemClickListener {
    void onItemClicked(int id);
  }
}

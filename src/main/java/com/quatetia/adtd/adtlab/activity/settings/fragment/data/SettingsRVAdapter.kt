/*
 * Shows each ListMenuItem's text in a card and reports the tapped item's id through
 * itemClickListener. Row count and order come entirely from the list passed in, which the adapter
 * never changes.
 */
package com.quatetia.adtd.adtlab.activity.settings.fragment.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.models.items.ListMenuItem

class SettingsRVAdapter(private val listItems: List<ListMenuItem>) :
    RecyclerView.Adapter<SettingsRVAdapter.SettingsViewHolder>() {

    /**
     * Assigned after construction. While it is null, taps are ignored.
     */
    var itemClickListener: OnItemClickListener? = null

    interface OnItemClickListener {
        fun onItemClicked(id: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsViewHolder {
        val itemView = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.v2_settings_list_item, parent, false)
        return SettingsViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: SettingsViewHolder, position: Int) {
        // The typeface is reapplied on every bind because holders are reused across rows.
        holder.textData.typeface = AppDTLab.getTypeFace()
        holder.textData.text = listItems[position].text
        // The click listener is replaced on every bind, so a recycled card reports the id of the
        // item it currently shows.
        holder.cardView.setOnClickListener {
            itemClickListener?.onItemClicked(listItems[position].id)
        }
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    class SettingsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cardView: CardView
        var textData: TextView

        init {
            // Both ids must exist in v2_settings_list_item, the layout inflated in
            // onCreateViewHolder.
            cardView = itemView.findViewById(R.id.v2_settings_list_item_cardView)
            textData = itemView.findViewById(R.id.v2_settings_list_item_text)
        }
    }
}

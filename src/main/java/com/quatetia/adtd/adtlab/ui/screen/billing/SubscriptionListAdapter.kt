/*
 * Shows subscription products in a RecyclerView, one subscription_item row each with title,
 * description and price. The whole list is replaced through setSkuDetailsList. A row tap looks up
 * its item by position and hands it to onSkuDetailsClicked, which does nothing unless a subclass
 * overrides it.
 */
package com.quatetia.adtd.adtlab.ui.screen.billing

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.SkuDetails
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.utils.Util

open class SubscriptionListAdapter :
    RecyclerView.Adapter<SubscriptionListAdapter.SkuDetailsViewHolder>() {

    private var skuDetailsList: List<SkuDetails> = emptyList()

    override fun getItemCount(): Int {
        return skuDetailsList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SkuDetailsViewHolder {
        val binding = LayoutInflater.from(parent.context)
            .inflate(
                R.layout.subscription_item,
                parent,
                false
            )
        return SkuDetailsViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SkuDetailsViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    open fun onSkuDetailsClicked(item: SkuDetails) {}

    /**
     * Returns null only for an empty list; otherwise the position is used directly as the index.
     */
    fun getItem(position: Int): SkuDetails? {
        return if (skuDetailsList.isEmpty()) {
            // Empty list, no item.
            null
        } else skuDetailsList[position]
    }

    fun setSkuDetailsList(list: List<SkuDetails>) {
        // An equal list skips the full refresh that notifyDataSetChanged would trigger, since List
        // == compares contents.
        if (list == skuDetailsList) {
            // Same list, no update.
            return
        }
        skuDetailsList = list
        notifyDataSetChanged()
    }

    inner class SkuDetailsViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        init {
            // The listener is set once per holder and reads adapterPosition at click time, so it
            // follows whichever item is bound then.
            itemView.setOnClickListener {
                getItem(adapterPosition)?.let {
                    onSkuDetailsClicked(it)
                }
            }
        }

        fun bind(item: SkuDetails?) = item?.let {
            itemView.run {
                // The title goes through Util.getSkuTitle before display.
                findViewById<AppCompatTextView>(R.id.sku_title).text = item.title.run { Util.getSkuTitle(this) }
                findViewById<AppCompatTextView>(R.id.sku_description).text = item.description
                findViewById<AppCompatTextView>(R.id.sku_price).text = item.price
            }
        }
    }
}

/*
 * Shows a fixed list of ActionItem entries as rows inflated from item_action, each with a title
 * and an image. A tap on a row passes that row's item to clickCallback.
 */
package com.quatetia.adtd.adtlab.activity.details.data

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.models.items.ActionItem

class ActionsListAdapter(
    private val items: List<ActionItem>,
    val context: Context,
    private val clickCallback: (ActionItem) -> Unit
    ) : RecyclerView.Adapter<ActionsListAdapter.ActionItemViewHolder>() {

    override fun getItemCount(): Int {
        return items.count()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActionItemViewHolder {
        // Passing false leaves attaching to RecyclerView, which adds the row to parent itself.
        val view = LayoutInflater.from(context).inflate(R.layout.item_action, parent, false)
        return ActionItemViewHolder(view)
    }

    override fun onBindViewHolder(holder: ActionItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    /**
     * The holder is an inner class so that bind can reach the adapter's clickCallback.
     */
    inner class ActionItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        fun bind(item: ActionItem) {

            itemView.findViewById<TextView>(R.id.tvItemTitle).text = item.title
            itemView.findViewById<ImageView>(R.id.imgItem).setImageResource(item.imageRes)

            // The listener is replaced on every bind, so a recycled row reports the item it now
            // shows.
            itemView.setOnClickListener { clickCallback(item) }
        }

    }

}

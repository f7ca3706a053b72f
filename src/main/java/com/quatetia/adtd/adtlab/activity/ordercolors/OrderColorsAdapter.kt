/*
 * Shows color swatches as tinted circles and keeps one selected position, whose row shows a
 * border. Tapping a row stores its bound position in mSelectedPosition. It then rebinds every row
 * so only that row shows iconBorder, and finally passes the item to clickListener. A swatch whose
 * color equals the app's white resource also shows a delete icon.
 */
package com.quatetia.adtd.adtlab.activity.ordercolors

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.log.Log
import com.quatetia.adtd.adtlab.appCore.models.items.OrderColorItemModel

import de.hdodenhof.circleimageview.CircleImageView

class OrderColorsAdapter(
    private val items: ArrayList<OrderColorItemModel>,
    val context: Context,
    private val clickListener: (OrderColorItemModel) -> Unit
) : RecyclerView.Adapter<OrderColorsAdapter.OrderColorViewHolder>() {
    /**
     * Starts at NO_POSITION, which matches no row index, so no border shows until the first tap.
     */
    var mSelectedPosition = RecyclerView.NO_POSITION

    companion object {
        const val TAG: String = "OrderColorsAdapter"
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderColorViewHolder {
        return OrderColorViewHolder(
            LayoutInflater.from(context).inflate(R.layout.order_color_item, parent, false)
        )
    }

    override fun onBindViewHolder(holder: OrderColorViewHolder, position: Int) =
        holder.bind(items[position], clickListener, position)

    /**
     * The holder is inner so it can read and write the adapter's mSelectedPosition and call
     * notifyDataSetChanged.
     */
    inner class OrderColorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(itemModel: OrderColorItemModel, clickListener: (OrderColorItemModel) -> Unit, position: Int) =
            with(itemView) {
                // The item's int color is compared with the resolved white resource. The else
                // branch matters because holders are recycled, and one last bound to a white row
                // would otherwise keep its delete icon.
                if (itemModel.color == AppDTLab.getResColor(R.color.white)) {
                    itemView.findViewById<ImageView>(R.id.iconDelete).visibility = View.VISIBLE
                    Log.e(TAG, "itemModel.color == AppDTLab.getResColor(R.color.white)")
                } else
                    itemView.findViewById<ImageView>(R.id.iconDelete).visibility = View.GONE
                itemView.findViewById<CircleImageView>(R.id.icon).setColorFilter(itemModel.color)
                setOnClickListener {
                    selectItem(position)
                    clickListener(itemModel)
                }

                // For example, after a tap on row 2, mSelectedPosition is 2, so on rebind only
                // position 2 gets isSelected true.
                val isSelected = mSelectedPosition == position
                setBackground(isSelected, itemView)
            }


        private fun selectItem(position: Int) {
            mSelectedPosition = position
            // A full rebind is needed so the previously selected row clears its border, not just
            // the newly tapped one.
            notifyDataSetChanged()
        }

        // iconBorder is set to GONE when the row is not selected, so a recycled holder cannot keep
        // an old border.
        private fun setBackground(
            isSelected: Boolean, itemView: View
        ) {
            itemView.findViewById<ImageView>(R.id.iconBorder).visibility =
                if (isSelected) View.VISIBLE else View.GONE
        }

    }
}

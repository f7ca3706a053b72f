/*
 * Shows a fixed list of menu rows, each with its text in the app typeface and an optional icon,
 * and reports the clicked row's item id to a listener. Rows are inflated once per view holder and
 * filled from listItems at bind time. Clicks go through itemClickListener, which can be set,
 * replaced or cleared at any time, even after binding, because the click handler reads it only
 * when the click happens.
 */
package com.quatetia.adtd.adtlab.activity.main_menu.fragment.data

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.models.items.ListMenuItem

class ListMenuItemsRVAdapter(
    private val listItems: List<ListMenuItem>,
) : RecyclerView.Adapter<ListMenuItemsRVAdapter.MainMenuViewHolder>() {

    /**
     * The JvmName on the setter keeps the property's generated setter from clashing on the JVM
     * with setItemClickListener, which has the same name and parameter type.
     */
    @set:JvmName("itemClickListenerValue") var itemClickListener: OnItemClickListener? = null
    fun setItemClickListener(listener: OnItemClickListener?) { itemClickListener = listener }

    /**
     * The three views are looked up once per holder, so binding a recycled row does not search the
     * view hierarchy again.
     */
    class MainMenuViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var cardView: CardView = itemView.findViewById(R.id.v2_main_menu_list_item_cardView)
        var textData: TextView = itemView.findViewById(R.id.v2_main_menu_list_item_text)
        var icon: ImageView = itemView.findViewById(R.id.v2_main_menu_list_item_icon)
    }

    /**
     * attachToRoot is false because RecyclerView adds the row itself. The parent is still passed
     * so the row layout's layout params are applied.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MainMenuViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.v2_main_menu_list_item, parent, false)
        return MainMenuViewHolder(view)
    }

    override fun onBindViewHolder(mainMenuViewHolder: MainMenuViewHolder, position: Int) {
        mainMenuViewHolder.textData.text = listItems[position].text
        mainMenuViewHolder.textData.typeface = AppDTLab.typeFace

        // A null icon hides the image view, as in the layout default.
        listItems[position].icon?.let {
            mainMenuViewHolder.icon.setVisibility(View.VISIBLE)
            mainMenuViewHolder.icon.setImageResource(it)
        } ?: mainMenuViewHolder.icon.setVisibility(View.GONE)

        // Each bind installs a new listener on the card. While itemClickListener is null, clicks
        // do nothing.
        mainMenuViewHolder.cardView.setOnClickListener {
            // The position is read when the click happens rather than captured at bind, so the id
            // matches the row even if it moved after binding. A row being removed has no position.
            val pos = mainMenuViewHolder.adapterPosition
            if (pos != RecyclerView.NO_POSITION) itemClickListener?.onItemClicked(listItems[pos].id)
        }
    }

    override fun getItemCount(): Int = listItems.size

    /**
     * The listener receives the ListMenuItem id, not its adapter position.
     */
    interface OnItemClickListener {
        fun onItemClicked(itemId: Int)
    }
}

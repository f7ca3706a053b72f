/*
 * Binds a list of OrderItem entries to card rows in a RecyclerView, showing number, patient,
 * teeth, dates and status icons, and in checkable mode a read-only checkbox that mirrors each
 * item's selection. onCreateViewHolder inflates a row, and DetailsListViewHolder looks up its
 * views and routes clicks to an optional OnItemClickListener. onBindViewHolder sets the status
 * icons and placeholder texts, then calls fillItem for teeth, dates and the checkbox or combine
 * image. The orders list and modeList are public mutable state read on every bind, so callers who
 * change them must notify the adapter before visible rows reflect it.
 */
package com.quatetia.adtd.adtlab.activity.combination_of_orders.adapters

import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab
import com.quatetia.adtd.adtlab.appCore.ConstantsValues
import com.quatetia.adtd.adtlab.appCore.models.items.OrderItem
import com.quatetia.adtd.adtlab.appCore.utils.OrderVisualiser
import com.quatetia.adtd.adtlab.appCore.utils.optional.getOrderColorById
import java.lang.ref.WeakReference

/**
 * Список RV для спика деталей или заказов c возможностью выбора элементов
 * (с чекбоксами)
 * Источник данных заказы-детали OrderItem
 */

class DetailsListRVAdapter(

        /**
         * данные - заказы-детали OrderItem
         */

        orders: List<OrderItem>) : RecyclerView.Adapter<DetailsListRVAdapter.DetailsListViewHolder>() {

    /**
     * Set once from the constructor argument in the init block. getItemCount and every bind read
     * the current list, so after replacing it the adapter must be notified or rows and positions
     * will not match the new data.
     */
    var orders: List<OrderItem>

    /**
     * слушатель с возможность подписаться на клики
     */

    private var clickListener: OnItemClickListener? = null

    /**
     * режимы отображения списка
     */

    private val DEFAULT_MODE = 1
    /**
     * modeList is only ever compared against this value, so any other value, including
     * DEFAULT_MODE, behaves as the normal non-checkable list.
     */
    val CHECKABLE_MODE = -1

    /**
     * установить режим списка
     */

    var modeList = DEFAULT_MODE

    /**
     * установить слушатель для подписки на клики
     */

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        // Only one listener is held; a later call replaces the earlier one. With no listener set,
        // clicks are ignored, although long clicks in the default mode are still consumed.
        clickListener = itemClickListener
    }

    /**
     * интерфейс для подписки на клики
     */

    interface OnItemClickListener {

        /**
         * нажатие на заказ-деталь
         */

        fun onItemClick(view: View, position: Int)

        /**
         * долгое нажатие на заказ-деталь
         */

        fun onLongClick(position: Int)
    }

    /**
     * объявление ViewHolder для RecyclerAdapter Представление элемента списка
     */

    inner class DetailsListViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        /**
         * подключение виджетов элемента списка
         */

        var cardView: CardView
        /**
         * Row root whose background is recoloured on each bind according to the order's colour and
         * stage.
         */
        var itemContainer: ConstraintLayout
        var detailNumber: TextView
        var detailTeeth: TextView
        var patient: TextView
        var detailTypeDate: TextView
        var detailDate: TextView
        var imgPayedOrder: ImageView
        var imgOutOfDate: ImageView
        var imgIndebtedOrder: ImageView
        /**
         * Checkbox shown only in CHECKABLE_MODE. fillItem makes it non-clickable, so it only
         * displays the item's selection state.
         */
        var checkBox: CheckBox
        var imgCombine: ImageView
        var imgOrderHasAdvance: ImageView
        var imgOrderHasAudio: ImageView
        var imgOrderHasPhotos: ImageView
        var imgOrderHasElementProsthesis: ImageView
        /**
         * Shows either the deadline icon or the new-order icon, or is hidden; onBindViewHolder
         * picks which.
         */
        var imgStage: ImageView

        /**
         * обработка одинарного клика по элементу списка
         * передать выше
         */

        override fun onClick(v: View) {
            // The click is forwarded in every mode. adapterPosition can be
            // RecyclerView.NO_POSITION when the item left the adapter before the click was
            // delivered, and it is passed on unchanged.
            if (clickListener != null) {
                clickListener!!.onItemClick(v, adapterPosition)
            }
        }

        init {
            cardView = itemView.findViewById(R.id.details_list_item_cv)
            itemContainer = itemView.findViewById(R.id.itemContainer)
            detailNumber = itemView.findViewById(R.id.details_list_item_number)
            detailTeeth = itemView.findViewById(R.id.details_list_item_teeth)
            patient = itemView.findViewById(R.id.details_list_item_patient)
            detailTypeDate = itemView.findViewById(R.id.details_list_item_type_date)
            detailDate = itemView.findViewById(R.id.details_list_item_date)
            imgPayedOrder = itemView.findViewById(R.id.details_list_item_imageViewYES)
            imgOutOfDate = itemView.findViewById(R.id.details_list_item_imageViewNO)
            imgIndebtedOrder = itemView.findViewById(R.id.details_list_item_imageViewDebt)
            checkBox = itemView.findViewById(R.id.details_list_item_ch_box)
            imgCombine = itemView.findViewById(R.id.details_list_item_image_combined)
            imgOrderHasAdvance = itemView.findViewById(R.id.details_list_item_image_has_advance)
            imgOrderHasAudio = itemView.findViewById(R.id.details_list_item_image_has_audio)
            imgOrderHasPhotos = itemView.findViewById(R.id.details_list_item_image_has_photo)
            imgOrderHasElementProsthesis = itemView.findViewById(R.id.details_list_item_has_elements_prosthesis)
            imgStage = itemView.findViewById(R.id.imgStage)

            /**
             * подписка на обработку одинарного клика по элементу списка
             */

            itemView.setOnClickListener(this)

            /**
             * подписка на обработку долгого клика по элементу списка
             */

            itemView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View): Boolean {
                    // In CHECKABLE_MODE the listener returns false, leaving the long press
                    // unconsumed and not reported. In any other mode it returns true even when no
                    // listener is set, so the long press is swallowed.
                    if (modeList != CHECKABLE_MODE) {
                        if (clickListener != null) {
                            clickListener!!.onLongClick(adapterPosition)
                        }
                        return true
                    }
                    return false
                }
            })
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself; parent is passed only so
     * the layout parameters of the row XML are applied.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailsListViewHolder {
        return DetailsListViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.choose_details_list_item, parent, false))
    }

    override fun onBindViewHolder(detailsListViewHolder: DetailsListViewHolder, position: Int) {

        /**
         * данные для заполнения виджетов
         */

        val timeNow = System.currentTimeMillis()
        // position indexes directly into orders, so orders must still hold at least position + 1
        // items when this runs.
        val order: OrderItem = orders[position]
        val detail_id: String = order.detail._id
        // Compared with detail_id below: a detail whose combinedDetailId differs from its own id
        // is shown without the patient line.
        val combined_detail_id: String = order.detail.combinedDetailId
        val patient_soname: String? = order.detail.patientSoname
        val isPayed: Boolean = order.detail.isStatusPayed
        val isDebt: Boolean = order.detail.isStatusDebt
        val deadline: String = order.detail.secondDate
        val isDeadline: Int = order.detail.isSecondDate
        val hasAdvance: Boolean = order.detail.hasAdvance()
        val deadlineOrder: Boolean = order.detail.isDeadlineOrder
        // новым считается заказ, созданный менее суток назад
        var isNewOrder: Boolean = order.detail.dateCreated > timeNow - ConstantsValues.ONE_DAY
        // оплаченный заказ не считается новым
        if (isPayed || order.detail.fullPayment == 1) {
            // Payment wins over recency. An order created an hour ago but already paid, or with
            // fullPayment equal to 1, gets no new-order icon.
            isNewOrder = false
        }
        // An int key that getOrderColorById turns into the row's background colour near the end of
        // the bind.
        val color: Int = order.detail.color
        val hasAudio: Boolean = OrderVisualiser.getAudioVisibility(order.detail)
        val hasPhoto: Boolean = OrderVisualiser.getPhotoVisibility(order.detail)
        val hasElementProsthesis: Boolean = OrderVisualiser.getElementsProsthesisVisibility(order.detail)

        /**
         * номер заказ-детали
         */

        detailsListViewHolder.detailNumber.text = String.format("№%s", order.detail._id)

        /**
         * имя пациента
         */

        if (patient_soname == null || patient_soname.length == 0 || detail_id != combined_detail_id) {
            // The patient line is hidden when the surname is null or empty, or when the detail
            // belongs to another combined detail. For example, detail "12" with combinedDetailId
            // "10" shows no patient even if a surname is set.
            detailsListViewHolder.patient.visibility = View.GONE
        } else {
            detailsListViewHolder.patient.visibility = View.VISIBLE
            detailsListViewHolder.patient.text = String.format("%s: %s", AppDTLab.getContext().getString(R.string.details_add_patient), patient_soname)
        }

        /**
         * зубы
         *
         * заполнение текста
         */

        detailsListViewHolder.detailTeeth.text = AppDTLab.getResString(R.string.loading_text)

        /**
         * зубы - для проверки верный ли текст
         * проставляется тэг (id заказа-детали)
         */

        detailsListViewHolder.detailTeeth.tag = detail_id

        /**
         * дата
         * заполнение тестовым значением
         */

        detailsListViewHolder.detailTypeDate.text = AppDTLab.getResString(R.string.loading_text)
        // The placeholder and the reset to VISIBLE clear values left by a recycled row. fillItem
        // then runs in the same bind and replaces them with the real text and visibility.
        detailsListViewHolder.detailDate.text = ""
        detailsListViewHolder.detailTypeDate.visibility = View.VISIBLE
        detailsListViewHolder.detailDate.visibility = View.VISIBLE

        /**
         * дата - для проверки верный ли текст
         * проставляется тэг (id заказа-детали)
         */

        detailsListViewHolder.detailTypeDate.tag = detail_id
        detailsListViewHolder.detailDate.tag = detail_id

        /**
         * зелёная галка оплаты - зеленая галка если статус оплачен
         */

        if (isPayed) {
            // Every indicator is set in both branches because ViewHolders are reused. Without the
            // GONE branch, a row rebound to another order would keep icons from the order it
            // showed before.
            detailsListViewHolder.imgPayedOrder.visibility = View.VISIBLE
        } else {
            detailsListViewHolder.imgPayedOrder.visibility = View.GONE
        }

        /**
         * красный иконка долга - если статус должен и заказ не оплачен
         */

        if (!isPayed && isDebt) {
            // The debt icon is suppressed for paid orders, so a detail flagged both paid and in
            // debt shows only the green tick.
            detailsListViewHolder.imgIndebtedOrder.visibility = View.VISIBLE
        } else {
            detailsListViewHolder.imgIndebtedOrder.visibility = View.GONE
        }

        /**
         * красное восклицание просроченности - если статус по умолчанию
         */

        var isDeadlinePassed = false

        /**
         * Заказ просрочен, если задана дата выдачи
         * и с неё прошло более 10 часов
         */

        val deadlineTime = java.lang.Long.parseLong(deadline)
        // secondDate holds epoch milliseconds, and 36000000 ms is 10 hours. With a deadline at
        // 08:00, the order counts as overdue only after 18:00, and only when isSecondDate is 1. A
        // secondDate that is not a valid long makes parseLong throw NumberFormatException, which
        // is not caught in this method.
        if (isDeadline == 1 && deadlineTime + 36000000 < System.currentTimeMillis()) {
            isDeadlinePassed = true
        }
        if (order.detail.isStatusDefault && isDeadlinePassed) {
            // The overdue mark requires the default status as well, so a paid or otherwise
            // non-default order never shows it, however late it is.
            detailsListViewHolder.imgOutOfDate.visibility = View.VISIBLE
        } else {
            detailsListViewHolder.imgOutOfDate.visibility = View.GONE
        }

        /**
         * Изображение аванса
         */

        if (hasAdvance) {
            detailsListViewHolder.imgOrderHasAdvance.visibility = View.VISIBLE
        } else {
            detailsListViewHolder.imgOrderHasAdvance.visibility = View.GONE
        }

        /**
         * Изображение аудио
         */

        if (hasAudio) {
            detailsListViewHolder.imgOrderHasAudio.visibility = View.VISIBLE
        } else {
            detailsListViewHolder.imgOrderHasAudio.visibility = View.GONE
        }

        /**
         * Изображение фото
         */

        if (hasPhoto) {
            detailsListViewHolder.imgOrderHasPhotos.visibility = View.VISIBLE
        } else {
            detailsListViewHolder.imgOrderHasPhotos.visibility = View.GONE
        }

        /**
         * Изображение element prosthesis
         */

        if (hasElementProsthesis) {
            detailsListViewHolder.imgOrderHasElementProsthesis.visibility = View.VISIBLE
        } else {
            detailsListViewHolder.imgOrderHasElementProsthesis.visibility = View.GONE
        }

        /**
         * отображение заказа на контроле
         */

        if (deadlineOrder) {
            // A deadline-controlled order takes priority: it shows the deadline icon even when it
            // is also new.
            detailsListViewHolder.imgStage.setImageResource(R.drawable.ic_deadline)
            detailsListViewHolder.imgStage.visibility = View.VISIBLE
            detailsListViewHolder.itemContainer.setBackgroundColor(AppDTLab.getResColor(R.color.white))
        } else if (isNewOrder) {
            detailsListViewHolder.imgStage.setImageResource(R.drawable.ic_new_order)
            detailsListViewHolder.imgStage.visibility = View.VISIBLE
            detailsListViewHolder.itemContainer.setBackgroundColor(AppDTLab.getResColor(R.color.white))
        } else {
            // The branch with neither flag leaves the background untouched here, since it is set
            // unconditionally just below.
            detailsListViewHolder.imgStage.visibility = View.GONE
        }

        /**
         * цвет фона - в соответствии с полученным из списка
         */

        detailsListViewHolder.itemContainer.setBackgroundColor(getOrderColorById(color))

        /**
         * заполнение зубов, дат и чекбокса
         */

        fillItem(detailsListViewHolder.detailTeeth, detailsListViewHolder.detailTypeDate, detailsListViewHolder.detailDate, detailsListViewHolder.checkBox, detailsListViewHolder.imgCombine, position)
    }

    override fun getItemCount(): Int {
        // The count comes from the current orders list, so it changes as soon as the field is
        // reassigned, even before the adapter is notified.
        return orders.size
    }

    companion object {
        private val TAG = "DetailsListRVAdapter"
    }

    init {
        // The constructor argument shadows the property, so the explicit this is what stores it.
        this.orders = orders
    }

    private fun fillItem(teethTextView: TextView, typeDateTextView: TextView, dateTextView: TextView, checkBox: CheckBox, imgCombine: ImageView, position: Int) {
        // Every view used here is wrapped, and each read goes through get() with a null check
        // before the view is changed. The type-date view below is the exception and is
        // dereferenced directly.
        val teethTextViewWeakReference = WeakReference<TextView>(teethTextView)
        val typeDateTextViewWeakReference = WeakReference<TextView>(typeDateTextView)
        val dateTextViewWeakReference = WeakReference<TextView>(dateTextView)
        val checkBoxWeakReference = WeakReference<CheckBox>(checkBox)
        val imgCombineWeakReference = WeakReference<ImageView>(imgCombine)
        // position is the same index onBindViewHolder just used, so this reads the same OrderItem
        // as the rest of the bind.
        val modelOrder: OrderItem = orders[position]

        /**
         * зубы
         */

        if (teethTextViewWeakReference.get() != null) {
            // getTeethText is parsed as HTML, so any markup in it is rendered as styled text. This
            // replaces the loading placeholder set in onBindViewHolder.
            teethTextViewWeakReference.get()!!.text = Html.fromHtml(modelOrder.getTeethText())
        }

        /**
         * пользователь не может нажать на чекбокс
         */

        if (checkBoxWeakReference.get() != null) {
            // A non-clickable child does not consume the touch, so a tap on the box reaches the
            // row's own click listener.
            checkBoxWeakReference.get()!!.isClickable = false
        }
        if (modeList == CHECKABLE_MODE) {
            // In checkable mode a combined, unselected detail shows the combine image instead of a
            // checkbox. A combined, selected detail, or any non-combined one, shows the checkbox
            // reflecting isSelected.
            if (modelOrder.getDetail().isCombined()) {
                if (modelOrder.isSelected()) {
                    if (imgCombineWeakReference.get() != null) {
                        imgCombineWeakReference.get()!!.visibility = View.GONE
                    }
                    if (checkBoxWeakReference.get() != null) {
                        checkBoxWeakReference.get()!!.visibility = View.VISIBLE
                    }
                    if (checkBoxWeakReference.get() != null) {
                        // Inside the isSelected branch, this always sets the box to checked.
                        checkBoxWeakReference.get()!!.isChecked = modelOrder.isSelected()
                    }
                } else {
                    if (checkBoxWeakReference.get() != null) {
                        checkBoxWeakReference.get()!!.visibility = View.GONE
                    }
                    if (imgCombineWeakReference.get() != null) {
                        imgCombineWeakReference.get()!!.visibility = View.VISIBLE
                    }
                }
            } else {
                // A non-combined detail never shows the combine image in checkable mode, whatever
                // its selection.
                if (imgCombineWeakReference.get() != null) {
                    imgCombineWeakReference.get()!!.visibility = View.GONE
                }
                if (checkBoxWeakReference.get() != null) {
                    checkBoxWeakReference.get()!!.visibility = View.VISIBLE
                }
                if (checkBoxWeakReference.get() != null) {
                    checkBoxWeakReference.get()!!.isChecked = modelOrder.isSelected()
                }
            }
        } else {
            if (checkBoxWeakReference.get() != null) {
                // In the default mode only the checkbox is hidden; the combine image visibility is
                // left as it was.
                checkBoxWeakReference.get()!!.visibility = View.GONE
            }
        }


        /**
         * Вид даты
         */

        typeDateTextViewWeakReference.get()!!.visibility = if (modelOrder.isConfigTextViewDate()) View.VISIBLE else View.GONE
        // Both date views depend on the same isConfigTextViewDate flag, so the date type and the
        // date are always shown or hidden together.
        typeDateTextViewWeakReference.get()!!.text = modelOrder.getTypeDate()

        /**
         * Дата
         */

        if (dateTextViewWeakReference.get() != null) {
            // Replaces the empty text and forced visibility set by onBindViewHolder with the
            // order's own date and configured visibility.
            dateTextViewWeakReference.get()!!.visibility = if (modelOrder.isConfigTextViewDate()) View.VISIBLE else View.GONE
            dateTextViewWeakReference.get()!!.text = modelOrder.getTextDate()
        }
    }
}

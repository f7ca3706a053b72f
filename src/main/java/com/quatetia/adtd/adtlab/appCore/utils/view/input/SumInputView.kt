/*
 * Text field for entering a money amount, built on BaseInputView. An XML attribute in the
 * SumInputView styleable may set a maximum. That maximum is read into maxAmount before
 * super.initView(attrs) runs, so initView() can pass it to CurrencyAmountInputWatcher. getText()
 * always passes the field text through formatInput, so callers see a dot-separated number string.
 * getTextExactly() returns the raw field text instead.
 */
package com.quatetia.adtd.adtlab.appCore.utils.view.input

import android.content.Context
import android.util.AttributeSet
import android.util.Log

import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.utils.FormattingUtil

class SumInputView : BaseInputView {
    companion object {
        const val TAG:String = "SumInputView"
    }
    /**
     * Upper limit handed to the currency watcher; null means no limit was given or the attribute
     * could not be parsed.
     */
    private var maxAmount: Long? = null
    private var doOnTextChanged: (text: String) -> Unit = {}
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)

    override fun initView(attrs: AttributeSet?) {
        //читаем настройки
        if(attrs != null) {
            val array = context.obtainStyledAttributes(attrs, R.styleable.SumInputView)
            var maxAmountString = array.getString(0)
            if(maxAmountString != null) {
                try {
                    // An empty attribute yields no limit; a non-numeric value throws, is caught
                    // below, and leaves maxAmount null.
                    maxAmount = if(maxAmountString.isNotEmpty()) maxAmountString.toLong() else null
                    Log.v(TAG,"init maxAmount = $maxAmount")
                } catch (e: Exception) {e.printStackTrace()}
            }
            array.recycle()
        }
        super.initView(attrs)
    }

    override fun initView() {
        Log.v(TAG,"initView maxAmount = $maxAmount")
        //установка слушателей
        edtInput.addTextChangedListener(CurrencyAmountInputWatcher(maxAmount) { s ->
            doOnTextChanged.invoke(formatInput(s))
        })
        edtInput.addTextChangedListener(FormattingUtil.getTrimmingInputListener(edtInput))
    }

    fun doOnTextChanged(doOnTextChanged: (text: String) -> Unit) {
        this.doOnTextChanged = doOnTextChanged
    }

    override fun getText(): String = formatInput(super.getText())

    fun getEnteredAmount(): Double {
        return try {
            getText().toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
            // Text that cannot be parsed yields 0.0 instead of an exception.
            0.0
        }
    }

    fun getTextExactly(): String = super.getText()

    fun setAmount(amount: Double?) {
        Log.v(TAG,"setAmount amount = $amount")
        if(amount != null) {
            // Commas become dots and spaces are dropped, so the text set here uses the same
            // decimal form that formatInput produces.
            val amountText = FormattingUtil.formatPrice(amount).replace(",",".").replace(" ","")
            Log.v(TAG,"setAmount text = $amountText")
            setText(amountText)
        }
    }

    fun setAmount(amount: Int?) {
        if(amount != null) setText(amount.toString())
    }

    /**
     * Example: " ,5" trims to ",5", becomes ".5" and then "0.5"; "12," becomes "12.0"; blank input
     * becomes "0.0".
     */
    private fun formatInput(input: String): String {
        val amountString = input.trim().let {
            FormattingUtil.clearSpaces(it).let {
                if(it.isNotEmpty()) {
                    var r = it.replace(",",".")
                    if(r.first().toString() == ".") r = "0$r"
                    if(r.last().toString() == ".") r = "${r}0"
                    r
                }
                else "0.0"
            }
        }
        return amountString
    }

    /**
     * Because blank input reads as "0.0", this is true only for amounts above 0.001, for example
     * "0.5".
     */
    fun isNotEmpty(): Boolean = getText().let { it.isNotEmpty() && it != "." && it.toDouble() > 0.001}
}

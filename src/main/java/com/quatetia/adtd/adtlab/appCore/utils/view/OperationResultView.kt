/*
 * Builds a result panel from one layout, with a message, an icon and an action button, whose texts
 * come from XML attributes or from the setters. The init block reads the attributes and then calls
 * init, which inflates the layout and fills in the texts. Every setter looks its child up by id,
 * so the setters work only after that inflation.
 */
package com.quatetia.adtd.adtlab.appCore.utils.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.quatetia.adtd.adtlab.R
import com.quatetia.adtd.adtlab.appCore.AppDTLab

class OperationResultView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        val typedArray =
            context.theme.obtainStyledAttributes(attrs, R.styleable.OperationResultView, 0, 0)
        val resultMessage =
            if (typedArray.hasValue(R.styleable.OperationResultView_operationResultMessage))
                // A missing attribute and one that yields null both fall back to the
                // unknown-result string; the button text falls back to the OK string in the same
                // way.
                typedArray.getString(R.styleable.OperationResultView_operationResultMessage) ?: AppDTLab.getResString(R.string.unknown_operation_result)
            else AppDTLab.getResString(R.string.unknown_operation_result)
        val buttonText =
            if (typedArray.hasValue(R.styleable.OperationResultView_operationResultButton))
                typedArray.getString(R.styleable.OperationResultView_operationResultButton) ?: AppDTLab.getResString(R.string.ok_text)
            else AppDTLab.getResString(R.string.ok_text)
        init(context, resultMessage, buttonText)
    }

    companion object {
        const val SUCCESS = 100
        const val ERROR = 101
    }

    fun init(context: Context, message: String, buttonText: String) {
        inflate(context, R.layout.operation_result_layout, this)
        setResultMessage(message)
        setButtonText(buttonText)
    }

    fun setResultMessage(message: String) {
        findViewById<TextView>(R.id.tvActionMessage).text = message
    }

    fun setButtonText(buttonText: String) {
        findViewById<Button>(R.id.btnAction).text = buttonText
    }

    fun setButtonClickHandler(actionHandler: (() -> Unit)) {
        // Each call replaces the earlier listener, so only the last handler runs.
        findViewById<Button>(R.id.btnAction).setOnClickListener { actionHandler.invoke() }

    }

    fun setActionIcon(actionIconRes: Int) {
        // Takes a drawable resource id and sets it on the icon view.
        findViewById<ImageView>(R.id.actionIcon).setImageResource(actionIconRes)
    }

}

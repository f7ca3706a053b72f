package com.quatetia.adtd.adtlab.appCore.utils.view.input

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

/**
 * Base of the app's input fields: a FrameLayout holding one EditText. It reads the common
 * android:text, android:hint and android:inputType attributes, then lets the subclass set up its
 * own behaviour in [initView].
 *
 * [initView] runs from the constructor, before the subclass's own property initializers: a
 * subclass must not rely on those there, except for what it sets itself in [initView] (attrs).
 */
abstract class BaseInputView : FrameLayout {

    protected val edtInput: EditText = EditText(context)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {
        setUp(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) {
        setUp(attrs)
    }

    private fun setUp(attrs: AttributeSet?) {
        edtInput.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        edtInput.isSingleLine = true
        addView(edtInput, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        initView(attrs)
    }

    /**
     * Reads the common attributes into the field, then calls [initView]. A subclass that reads
     * attributes of its own overrides this and calls super at the end.
     */
    open fun initView(attrs: AttributeSet?) {
        if (attrs != null) {
            // obtainStyledAttributes needs the attribute ids in ascending order.
            val array = context.obtainStyledAttributes(attrs, COMMON_ATTRS)
            array.getString(INDEX_TEXT)?.let { edtInput.setText(it) }
            array.getString(INDEX_HINT)?.let { edtInput.hint = it }
            val inputType = array.getInt(INDEX_INPUT_TYPE, InputType.TYPE_NULL)
            if (inputType != InputType.TYPE_NULL) edtInput.inputType = inputType
            array.recycle()
        }
        initView()
    }

    /**
     * Sets up listeners and the like on [edtInput].
     */
    abstract fun initView()

    /**
     * The text of the field as typed.
     */
    open fun getText(): String = edtInput.text?.toString() ?: ""

    /**
     * Replaces the text and puts the cursor at its end.
     */
    fun setText(text: String) {
        edtInput.setText(text)
        edtInput.setSelection(edtInput.text?.length ?: 0)
    }

    fun setHint(hint: String?) {
        edtInput.hint = hint
    }

    fun setInputType(inputType: Int) {
        edtInput.inputType = inputType
    }

    fun enableInput() {
        edtInput.isEnabled = true
    }

    /**
     * The field keeps showing its text but cannot be edited.
     */
    fun disableInput() {
        edtInput.isEnabled = false
    }

    /**
     * Focuses the field, with the cursor at the end, and shows the soft keyboard for it.
     */
    fun setFocus() {
        edtInput.requestFocus()
        edtInput.setSelection(edtInput.text?.length ?: 0)
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.showSoftInput(edtInput, InputMethodManager.SHOW_IMPLICIT)
    }

    private companion object {
        val COMMON_ATTRS = intArrayOf(android.R.attr.text, android.R.attr.hint, android.R.attr.inputType)
        const val INDEX_TEXT = 0
        const val INDEX_HINT = 1
        const val INDEX_INPUT_TYPE = 2
    }
}

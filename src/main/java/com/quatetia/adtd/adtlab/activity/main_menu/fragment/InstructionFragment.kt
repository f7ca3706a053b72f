package com.quatetia.adtd.adtlab.activity.main_menu.fragment

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.quatetia.adtd.adtlab.R

/**
 * Welcome dialog with the first steps in the app. OK reports the "don't show again" box to the
 * host, which stores it and skips the dialog next time when it was checked.
 */
class InstructionFragment : DialogFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): InstructionFragment {
            return InstructionFragment()
        }
    }

    interface OnInstructionFragmentInteractionListener {
        fun onInstructionFragmentInteraction(checked: Boolean)
    }

    private var listener: OnInstructionFragmentInteractionListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = context as? OnInstructionFragmentInteractionListener
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_instruction, container, false)
        dialog?.setTitle(R.string.instruction_title)

        val instructionText = view.findViewById<TextView>(R.id.instruction_text)
        instructionText.setText(R.string.instruction_message)
        // The text may be longer than the dialog, so it scrolls inside its own view.
        instructionText.movementMethod = ScrollingMovementMethod()

        val checkBoxDoNotShowAgain = view.findViewById<CheckBox>(R.id.instruction_do_not_show_again)
        checkBoxDoNotShowAgain.setText(R.string.do_not_show_again)

        val btnOk = view.findViewById<Button>(R.id.instruction_btn_ok)
        btnOk.setText(R.string.ok_text)
        btnOk.setOnClickListener {
            // Only OK reports; closing the dialog otherwise leaves the stored flag as it was, so
            // the dialog comes again next time.
            listener?.onInstructionFragmentInteraction(checkBoxDoNotShowAgain.isChecked)
            dismiss()
        }
        return view
    }
}

/*
 * Collects a name and phone number in a popup sized to the screen width minus a margin, and passes
 * both trimmed values to a registered listener when the commit view is tapped. The views are
 * looked up in intitPop, which the base constructor calls. Because the lateinit fields have no
 * initializers, the values set there survive this class's own initialization. Dismissing always
 * clears both inputs before the base class restores the window dimming.
 */
package com.quavolix.lizhu.popup

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.quavolix.lizhu.R
import com.quavolix.lizhu.utils.ToastUtils

class CVPopupWindow(context: Context):
        CommonPopupWindow(context, R.layout.popup_cv),View.OnClickListener {

    var onCommitClickListener: OnCommitClickListener?=null
    private lateinit var etName: EditText
    private lateinit var etPhone:EditText
    private lateinit var tvCommit: TextView

    override fun intitPop() {
        setContentView(view)
        val dm = context.resources.displayMetrics
        val w = dm.widthPixels
        // For example, a 1080 px screen with dp_40 resolving to 120 px gives a popup width of 960
        // px.
        width = w- context.resources.getDimensionPixelSize(R.dimen.dp_40)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        isOutsideTouchable = true

        etName = view.findViewById(R.id.et_name)
        etPhone = view.findViewById(R.id.et_phone)
        tvCommit = view.findViewById(R.id.tv_commit2)
        tvCommit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        val name: String = etName.text.toString().trim()
        // An empty or whitespace-only field shows a hint toast and returns without dismissing, so
        // the typed text stays for correction.
        if (name.isEmpty()){
            ToastUtils.showToast(context, context.getString(R.string.name_hint))
            return
        }
        val phone: String = etPhone.text.toString().trim()
        if (phone.isEmpty()){
            ToastUtils.showToast(context, context.getString(R.string.phone_hint))
            return
        }
        if (null!=onCommitClickListener){
            onCommitClickListener?.onCommitClick(name, phone)
        }
        dismiss()
    }

    override fun dismiss() {
        etName.setText("")
        etPhone.setText("")
        super.dismiss()
    }

    interface OnCommitClickListener{
        fun onCommitClick(name: String, phone: String)
    }

}

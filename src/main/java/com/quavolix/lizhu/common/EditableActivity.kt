/*
 * Base screen for a list with an edit mode, where the toolbar's edit button toggles a bar holding
 * a select-all checkbox and a delete button. The mode is not stored in a field; it is read back
 * from the edit button's label, which shows the finish text while editing. Subclasses react
 * through onEditStatusChanged, onCheckAll and onDelete, and may override the view getters and
 * texts. The edit button is wired in onToolbarCreated and the bar's views in initView.
 */
package com.quavolix.lizhu.common

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.quavolix.lizhu.R

/**
 * Description : 可编辑Activity
 */
abstract class EditableActivity : ToolbarActivity(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    abstract fun onEditStatusChanged(isEditable: Boolean)

    /**
     * True only while checkAll changes the box without an event; onCheckedChanged is then
     * swallowed.
     */
    private var noEvent = false

    private lateinit var tvEdit: TextView
    private lateinit var tvDelete: TextView
    private lateinit var cbCheckAll: CheckBox
    private lateinit var llEditBar: ViewGroup

    abstract fun onCheckAll(isChecked: Boolean)
    abstract fun onDelete()

    override fun getLayoutId(): Int = R.layout.activity_editable_list

    override fun getToolBarId(): Int = R.id.toolbar

    override fun onToolbarCreated() {
        tvEdit = getEditButton()
        tvEdit.text = getEditText()
        tvEdit.setOnClickListener(this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        llEditBar = getEditBar()
        cbCheckAll = getCheckAllButton()
        tvDelete = getDeleteButton()
        tvDelete.text = getDeleteText()
        cbCheckAll.setOnCheckedChangeListener(this)
        tvDelete.setOnClickListener(this)
    }

    protected open fun getEditButton(): TextView = findViewById(R.id.tv_edit)

    protected open fun getDeleteButton(): TextView = findViewById(R.id.tv_delete)

    protected open fun getCheckAllButton(): CheckBox = findViewById(R.id.cb_check_all)

    protected open fun getEditBar(): ViewGroup = findViewById(R.id.ll_edit)

    protected open fun getEditText(): String = resources.getString(R.string.edit)

    protected open fun getFinishText(): String = resources.getString(R.string.finish)

    protected open fun getDeleteText(): String = resources.getString(R.string.delete)

    /**
     * Passing noEvent = true updates the checkbox without sending the change to onCheckAll.
     */
    protected open fun checkAll(check: Boolean, noEvent: Boolean = false) {
        this.noEvent = noEvent
        cbCheckAll.isChecked = check
        // Cleared here too, since a box already in that state fires no event to clear it.
        this.noEvent = false
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Only the delete and edit buttons are handled here, and v must not be null.
        when (v!!.id) {
            R.id.tv_delete -> onDelete()
            R.id.tv_edit -> {
                // The mode is read before toggling, so a click while not editing shows the bar and
                // reports true.
                val editable = isEditBarVisible()
                setEditBarVisible(!editable)
                onEditStatusChanged(!editable)
            }
        }
    }

    protected fun setEditBarVisible(isVisible: Boolean) {
        if (!isVisible) {
            tvEdit.text = getEditText()
            findViewById<LinearLayout>(R.id.ll_edit).visibility = View.GONE
        } else {
            tvEdit.text = getFinishText()
            findViewById<LinearLayout>(R.id.ll_edit).visibility = View.VISIBLE
        }
    }

    /**
     * Editing is detected only by comparing the edit button's label with getFinishText(), so the
     * finish text must differ from getEditText() for the toggle to work.
     */
    protected fun isEditBarVisible(): Boolean = tvEdit.text.toString() == getFinishText()


    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The flag is reset here as well, so at most one change is swallowed.
        if (noEvent) {
            noEvent = false
            return
        }
        onCheckAll(isChecked)
    }
}

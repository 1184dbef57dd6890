/*
 * Collects user feedback as a category picked in a radio group plus up to MAX_LENGTH characters of
 * text, and submits it through FeedbackPresenter. Text changes update a live counter, and radio
 * changes record the category code. Tapping commit checks that a category is chosen and the
 * trimmed text is not empty before calling the presenter. When the request succeeds, the server
 * message is shown as a toast and the screen closes.
 */
package com.quavolix.lizhu.view

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import com.quavolix.lizhu.R
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.presenter.FeedbackPresenter
import com.quavolix.lizhu.utils.ToastUtils

class FeedbackActivity : ToolbarActivity(), HttpObserver, TextWatcher, RadioGroup.OnCheckedChangeListener
{
    private lateinit var feedbackPresenter: FeedbackPresenter
    // 0 means no category chosen yet; onCheckedChanged sets 1 or 2.
    private var type = 0

    override fun getLayoutId(): Int
    {
        return R.layout.activity_feedback
    }

    override fun getToolBarTitle(): Int
    {
        return R.string.feedback
    }

    override fun initView(savedInstanceState: Bundle?)
    {
        feedbackPresenter = FeedbackPresenter(this)
        // Starts the counter at 0 of MAX_LENGTH, for example 0 and 200 put into the word_count
        // format.
        val wordCount = String.format(resources.getString(R.string.word_count), 0, MAX_LENGTH)
        findViewById<TextView>(R.id.tv_count).text = wordCount
        findViewById<RadioGroup>(R.id.rg_type).setOnCheckedChangeListener(this)
        findViewById<EditText>(R.id.et_feedback).addTextChangedListener(this)
        // The length filter caps input at MAX_LENGTH, so the count shown in afterTextChanged never
        // passes 200.
        findViewById<EditText>(R.id.et_feedback).filters = arrayOf(InputFilter.LengthFilter(MAX_LENGTH))
        findViewById<TextView>(R.id.tv_commit).setOnClickListener(this)
    }

    override fun onError(value: String?)
    {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int)
    {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int)
    {
    }

    override fun afterTextChanged(s: Editable?)
    {
        // Runs after each edit; with 15 characters typed, the counter shows 15 against 200.
        val wordCount = String.format(resources.getString(R.string.word_count), s!!.length, MAX_LENGTH)
        findViewById<TextView>(R.id.tv_count).text = wordCount
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int)
    {
        // rb_compliant maps to 1, and any other checked button maps to 2.
        type = if (checkedId == R.id.rb_compliant) 1 else 2
    }

    override fun onSuccess(value: BaseEntity?)
    {
        ToastUtils.showToast(this, value!!.msg)
        finish()
    }

    override fun onClick(v: View?)
    {
        super.onClick(v)
        // The branch compares the tapped view with the commit view instance, not by id.
        when (v)
        {
            findViewById<TextView>(R.id.tv_commit) -> commitFeedback()
        }
    }

    private fun commitFeedback()
    {
        if (type == 0)
        {
            ToastUtils.showToast(this, resources.getString(R.string.feedback_hint1))
            return
        }
        // Trimming means text of only spaces counts as empty and is rejected below.
        val reason = findViewById<EditText>(R.id.et_feedback).text.toString().trim()
        if (reason.isEmpty())
        {
            ToastUtils.showToast(this, resources.getString(R.string.feedback_hint2))
            return
        }
        // The category travels as a string, "1" or "2".
        feedbackPresenter.commitFeedback(type.toString(), reason)
    }

    companion object
    {
        const val MAX_LENGTH = 200
    }

}

/*
 * Shows a list of recommended users under a header line that states how many there are. initView
 * connects RecommendRvAdapter to recommendList and asks RecommendPresenter for the data. A
 * successful reply reaches onSuccess, which passes it to setupView. setupView puts the count into
 * a string resource, enlarges and recolours the end of that text, and fills the list. Errors and
 * completion are ignored, so on failure the header and list stay empty.
 */
package com.quavolix.lizhu.view

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

import com.quavolix.lizhu.R
import com.quavolix.lizhu.adapter.RecommendRvAdapter
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.RecommendEntity
import com.quavolix.lizhu.entity.RecommendUser
import com.quavolix.lizhu.presenter.RecommendPresenter

class RecommendActivity : ToolbarActivity(), HttpObserver {

    private lateinit var recommendRvAdapter: RecommendRvAdapter

    private lateinit var recommendPresenter: RecommendPresenter

    private val recommendList = mutableListOf<RecommendUser>()

    override fun getLayoutId(): Int {
        return R.layout.activity_recommend
    }

    override fun initView(savedInstanceState: Bundle?) {
        recommendRvAdapter = RecommendRvAdapter(this,recommendList)
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = recommendRvAdapter

        recommendPresenter = RecommendPresenter(this)
        recommendPresenter.getRecommendList()
    }

    override fun getToolBarTitle(): Int
        = R.string.recommend

    override fun onComplete() {

    }

    override fun onError(value: String?) {

    }

    override fun onSuccess(value: BaseEntity?) {
        // Every success is cast to RecommendEntity; a reply of any other type would throw
        // ClassCastException here.
        setupView(value as RecommendEntity)
    }

    private fun setupView(data: RecommendEntity){
        val count = data.data.count
        val string = resources.getString(R.string.recommend_number)
        val format = String.format(string, count)
        // Highlight the tail of the text that holds the count
        val begin = format.length - count.length - 1
        val end = format.length
        val spanString = SpannableString(format)
        // The true flag makes 16 a size in density-independent pixels, not raw pixels.
        spanString.setSpan(AbsoluteSizeSpan(16,true), begin, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spanString.setSpan(ForegroundColorSpan(resources.getColor(R.color.colorGray33)), begin, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        val tvNumber = findViewById<TextView>(R.id.tv_number)
        tvNumber.text = spanString

        // Rows are appended to whatever recommendList holds, then the adapter is told to redraw.
        recommendList.addAll(data.data.list)
        recommendRvAdapter.notifyDataSetChanged()
    }
}

/*
 * Lets the user pick a post type from a list fetched through TypePresenter and forwards that
 * choice to ChooseRegionActivity. initView reads the "from" and "posts_type" extras, wires the
 * RecyclerView adapter and requests the list; onSuccess appends the returned types and refreshes
 * the adapter. The next-step button in the toolbar stays hidden until an item is selected, unless
 * the screen was opened with "from" set to "HomeFragment". Both the chosen type and "from" are
 * passed on when the user moves to the next step.
 */
package com.quavolix.lizhu.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.quavolix.lizhu.R
import com.quavolix.lizhu.adapter.PostTypeRvAdapter
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.DataPostType
import com.quavolix.lizhu.entity.PostTypeEntity
import com.quavolix.lizhu.presenter.TypePresenter

/**
 * 选择帖子类型Activity
 */
class ChooseTypeActivity : ToolbarActivity(), HttpObserver, PostTypeRvAdapter.OnItemSelectedListener
{
    // Filled only by onSuccess; the adapter holds this same list, so onItemSelected positions
    // index into it directly.
    private val postTypeList = ArrayList<DataPostType>()
    // Holds the selected type's posts_type, which is forwarded as the "posts_type" extra.
    private var postType = ""
    private lateinit var postTypeRvAdapter: PostTypeRvAdapter
    private lateinit var typePresenter: TypePresenter
    private var from = ""

    override fun getLayoutId(): Int
    {
        return R.layout.activity_choose_type
    }

    override fun getToolBarTitle(): Int
    {
        return R.string.choose_type
    }

    override fun initView(savedInstanceState: Bundle?)
    {
        try
        {
            // Extra reads sit in the try block, so a failing read ends the block and leaves from
            // and postType at their empty defaults.
            if (!TextUtils.isEmpty(intent.getStringExtra("from")))
            {
                from = intent.getStringExtra("from")
            }
            // Opened from HomeFragment, the next step shows at once and may carry the incoming
            // posts_type without any selection here.
            if (!TextUtils.isEmpty(from) && from == "HomeFragment")
            {
                findViewById<View>(R.id.layout_toolbar).findViewById<TextView>(R.id.tv_next_step).visibility = View.VISIBLE
            }

            postType = intent.getStringExtra("posts_type")
        }
        catch (e: Exception)
        {
        }
        findViewById<ImageView>(R.id.ib_back).visibility = View.VISIBLE
        postTypeRvAdapter = PostTypeRvAdapter(this@ChooseTypeActivity, postTypeList)
        postTypeRvAdapter.onItemSelectedListener = this
        findViewById<RecyclerView>(R.id.rv_type).layoutManager = LinearLayoutManager(this@ChooseTypeActivity)
        findViewById<RecyclerView>(R.id.rv_type).adapter = postTypeRvAdapter
        findViewById<View>(R.id.layout_toolbar).findViewById<TextView>(R.id.tv_next_step).setOnClickListener(this@ChooseTypeActivity)
        typePresenter = TypePresenter(this)
        typePresenter.getTypeList()
    }

    override fun onClick(v: View?)
    {
        when (v!!.id)
        {
            // Both extras are passed on, so ChooseRegionActivity receives the type and the
            // original caller, for example "HomeFragment".
            R.id.tv_next_step -> startActivity(Intent(this@ChooseTypeActivity, ChooseRegionActivity::class.java)
                    .putExtra("posts_type", postType).putExtra("from", from))
            R.id.ib_back -> back()
        }
    }

    override fun onSuccess(value: BaseEntity?)
    {
        // The cast assumes TypePresenter delivers a PostTypeEntity; each success appends to the
        // list rather than replacing it.
        val postTypeData = value as PostTypeEntity
        postTypeList.addAll(postTypeData.data)
        postTypeRvAdapter.notifyDataSetChanged()
    }

    override fun onError(value: String?)
    {
    }

    override fun onComplete()
    {
    }

    // A tap reveals the next step and overwrites any earlier choice, so the last row tapped is the
    // one forwarded.
    override fun onItemSelected(position: Int)
    {
        findViewById<View>(R.id.layout_toolbar).findViewById<TextView>(R.id.tv_next_step).visibility = View.VISIBLE
        postType = postTypeList[position].posts_type
    }

}

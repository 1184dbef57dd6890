/*
 * Shows a four-column grid of positions for a position type and records the one the user taps. The
 * boolean extra is_edit_post_pager picks the mode: in edit mode the grid is seeded from a
 * JSON-parsed PostDataEntity entry and confirming returns the chosen id and name as the activity
 * result. Otherwise confirming uploads the choice with the region extras through RegionPresenter,
 * broadcasts an EventBus message and returns to MainActivity. ChoosePostPresenter delivers the
 * fetched list to onSuccess, and onItemSelected stores the postId and postName that onClick later
 * reads.
 */
package com.quavolix.lizhu.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.google.gson.Gson
import com.quavolix.lizhu.R
import com.quavolix.lizhu.adapter.PostRvAdapter
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.DataPost
import com.quavolix.lizhu.entity.PostDataEntity
import com.quavolix.lizhu.entity.PostEntity
import com.quavolix.lizhu.presenter.ChoosePostPresenter
import com.quavolix.lizhu.presenter.RegionPresenter
import com.quavolix.lizhu.tools.GapItemDecoration
import com.quavolix.lizhu.tools.Message
import com.quavolix.lizhu.utils.ToastUtils
import com.evdavia.addresspickerlib.YwpAddressBean

import org.greenrobot.eventbus.EventBus

class ChoosePostActivity : ToolbarActivity(),HttpObserver,IChooseRegionView,PostRvAdapter.OnItemSelectedListener {
    /**
     * The adapter holds this same list, so it is only cleared and refilled, never reassigned.
     */
    private val postList = mutableListOf<DataPost>()
    private lateinit var postRvAdapter:PostRvAdapter
    private lateinit var choosePostPresenter: ChoosePostPresenter
    private lateinit var regionPresenter: RegionPresenter
    private lateinit var postType:String
    /**
     * An empty postId means nothing is selected yet; both confirm paths in onClick check for this.
     */
    private var postId=""
    private var postName=""
    private var province =""
    private var city=""
    private var district=""
    private var from = ""
    private var isEditPostPage = false //是否是修改岗位的页面
    /**
     * mDatas and position are only assigned in edit mode.
     */
    private lateinit var mDatas:PostDataEntity
    private var position = 0

    override fun getLayoutId() = R.layout.activity_choose_post
    override fun getToolBarTitle() = R.string.choose_post
    override fun initView(savedInstanceState: Bundle?) {
        isEditPostPage = intent.getBooleanExtra("is_edit_post_pager",false)

        val layoutToolbar = findViewById<View>(R.id.layout_toolbar)
        val nextStep = layoutToolbar.findViewById<TextView>(R.id.tv_next_step)

        // The if-expression's last value becomes the button label, "确定" in edit mode and "下一步"
        // otherwise.
        nextStep.text = if (isEditPostPage){
            val json = intent.getStringExtra("json_data")
            position = intent.getIntExtra("position",0)

            // json_data must parse to a PostDataEntity with an entry at position.
            mDatas = Gson().fromJson(json,PostDataEntity::class.java)
            //获取当前修改的目标数据集合的位置
            val post = mDatas.data[position]
            // This preload is replaced once the fetch reaches onSuccess, which clears postList
            // first.
            postList.addAll(post.posts_list)
            //上一步点击事件
            layoutToolbar.findViewById<TextView>(R.id.iv_prev_step).setOnClickListener(this)
            //取消
            layoutToolbar.findViewById<TextView>(R.id.iv_prev_step).run {
                visibility = View.VISIBLE
                text = "取消"
            }
            layoutToolbar.findViewById<TextView>(R.id.tv_next_step).run {
                visibility = View.VISIBLE
            }
            "确定"
        } else {
            // In this mode the posts_type, province, city and area extras must all be present.
            postType = intent.getStringExtra("posts_type")
            province = intent.getStringExtra("province")
            city = intent.getStringExtra("city")
            district = intent.getStringExtra("area")
            "下一步"
        }
        // The adapter is created before any fetch starts, so onSuccess always finds postRvAdapter
        // initialized.
        initList()
        layoutToolbar.findViewById<TextView>(R.id.tv_next_step).setOnClickListener(this)

        if (!isEditPostPage){
            if (!TextUtils.isEmpty(intent.getStringExtra("posts_type"))){
                postType = intent.getStringExtra("posts_type")!!
            }
            choosePostPresenter = ChoosePostPresenter(this)
            choosePostPresenter.getPostList(postType)
            regionPresenter = RegionPresenter(this, this)
        } else {
            // In edit mode postType is assigned only here, so a non-empty posts_type extra is
            // required before getPostList reads the lateinit field.
            if (!TextUtils.isEmpty(intent.getStringExtra("posts_type"))){
                postType = intent.getStringExtra("posts_type")!!
            }
            choosePostPresenter = ChoosePostPresenter(this)
            choosePostPresenter.getPostList(postType)
            regionPresenter = RegionPresenter(this, this)
        }

        // Any exception while reading from is swallowed. When from is "HomeFragment", both toolbar
        // buttons are shown and routed to onClick.
        try{
            if (!TextUtils.isEmpty(intent.getStringExtra("from"))){
                from = intent.getStringExtra("from")!!
            }
            if (!TextUtils.isEmpty(from) && from == "HomeFragment"){
                layoutToolbar.findViewById<TextView>(R.id.tv_next_step).run {
                    visibility = View.VISIBLE
                    setOnClickListener(this@ChoosePostActivity)
                }
                layoutToolbar.findViewById<TextView>(R.id.iv_prev_step).run {
                    setOnClickListener(this@ChoosePostActivity)
                    visibility = View.VISIBLE
                }
            }
        }catch (e:Exception){
        }

    }

    private fun initList() {
        postRvAdapter = PostRvAdapter(this,postList)
        postRvAdapter.onItemSelectedListener = this
        // The span of 4 matches the four-column GridLayoutManager below, so gaps line up with the
        // columns.
        val gapItemDecoration = GapItemDecoration.Builder(this).interval(8).span(4).create()
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = GridLayoutManager(this,4)
        rv.adapter = postRvAdapter
        rv.addItemDecoration(gapItemDecoration)
    }

    override fun onClick(v: View?) {
        when (v!!.id){
            R.id.iv_prev_step->{
                finish()
            }
            R.id.tv_prev_step->{
                finish()
            }
            R.id.tv_next_step->{
                // Edit mode hands the choice back to the caller. Otherwise the choice is sent to
                // the server, and the result arrives in onPostSuccess.
                if (isEditPostPage){
                    if (!TextUtils.isEmpty(postId)){

                        val data =  Intent()
                        data.putExtra("posts_id",postId)
                        data.putExtra("posts_name",postName)
                        setResult(Activity.RESULT_OK,data)
                        finish()
                    } else {
                        ToastUtils.showToast(this,"请先选择岗位")
                    }
                } else if (!TextUtils.isEmpty(postId)) {
                    uploadPostInfo()
                } else {
                    ToastUtils.showToast(this,"请先选择岗位")
                }
            }
        }
    }

    override fun onComplete() {

    }

    override fun onSuccess(value: BaseEntity?) {
        // The cast assumes the presenter only reports PostEntity; any other BaseEntity throws
        // ClassCastException.
        val postEntity = value as PostEntity
        postList.clear()
        postList.addAll(postEntity.data)
        postRvAdapter.notifyDataSetChanged()
    }

    override fun onError(value: String?) {

    }

    /**
     * position indexes postList, so it must come from the adapter's current data. A later tap
     * overwrites the earlier choice.
     */
    override fun onItemSelected(position: Int) {
        val layoutToolbar = findViewById<View>(R.id.layout_toolbar)
        val nextStep = layoutToolbar.findViewById<TextView>(R.id.tv_next_step)
        nextStep.visibility = View.VISIBLE
        postId = postList[position].posts_id
        postName = postList[position].posts_name
    }

    private fun uploadPostInfo() {
        // An empty type falls back to "1" before the upload.
        if (TextUtils.isEmpty(postType)){
            postType = "1"
        }
        // district is sent under the key "area", the same key it was read from in initView.
        val params = mapOf("posts_id" to postId, "posts_type" to postType, "province" to province, "city" to city, "area" to district)
        regionPresenter.uploadPostInfo(params)
    }

    /**
     * Runs only after a successful upload. The "UpdateHomeData" message tells subscribers to
     * reload. CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes the activities
     * above it.
     */
    override fun onPostSuccess(value: BaseEntity) {
        ToastUtils.showToast(this,value.msg)
        val message = Message()
        message.msg = "UpdateHomeData"
        EventBus.getDefault().post(message)
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP))
        finish()
    }

    /**
     * Address callbacks from the region presenter are ignored here.
     */
    override fun onGetAddress(addressBean: YwpAddressBean) {
    }

}

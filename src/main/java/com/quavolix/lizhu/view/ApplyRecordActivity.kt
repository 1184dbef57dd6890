/*
 * Lists the current user's job applications and lets the user open or withdraw one.
 * ApplyRecordPresenter gets this activity as its HttpObserver, and replies return to onSuccess or
 * onError, told apart by each reply's tag. Every request shows loadingDialog, which the reply
 * closes, or else a 60-second timer does. A successful delete triggers a refetch, so the list
 * shows the last fetch.
 */
package com.quavolix.lizhu.view

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.quavolix.BaseApplication
import com.quavolix.lizhu.R
import com.quavolix.lizhu.adapter.BaseRvAdapter
import com.quavolix.lizhu.adapter.EmployRvAdapter
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.DataEmploy
import com.quavolix.lizhu.entity.EmployEntity
import com.quavolix.lizhu.presenter.ApplyRecordPresenter
import com.quavolix.lizhu.utils.ToastUtils
import com.xiasuhuei321.loadingdialog.view.LoadingDialog

class ApplyRecordActivity:ToolbarActivity(),HttpObserver,BaseRvAdapter.OnItemClickListener{

    /**
     * Closes the dialog on failure instead of waiting for the timer; the list stays as it was.
     */
    override fun onError(value: String?) {
        if (loadingDialog!=null)
            loadingDialog.close()
    }
    private lateinit var applyRecordPresenter: ApplyRecordPresenter
    private lateinit var applicantRvAdapter: EmployRvAdapter
    /**
     * Changed only in place with clear and addAll, so EmployRvAdapter keeps the same reference and
     * needs only notifyDataSetChanged.
     */
    private val applyRecordList=ArrayList<DataEmploy>()
    lateinit var loadingDialog:LoadingDialog
    override fun getLayoutId(): Int {
        return R.layout.activity_list
    }

    override fun initView(savedInstanceState: Bundle?) {
       applicantRvAdapter= EmployRvAdapter(this, applyRecordList)
        applicantRvAdapter.onItemClickListener = this
        findViewById<RecyclerView>(R.id.rv).apply {
            layoutManager= LinearLayoutManager(this@ApplyRecordActivity)
            adapter=applicantRvAdapter
        }
        //初始化动画弹出框
        loadingDialog= LoadingDialog(this@ApplyRecordActivity)
        loadingDialog.setLoadingText(null)
        applyRecordPresenter= ApplyRecordPresenter(this)
        loadingDialog.show()
        // Fallback that closes the dialog after 60000 ms (60 s) if no reply arrives.
        Handler().postDelayed({kotlin.run {
            if (loadingDialog!=null)
                loadingDialog.close()
        }}, 60000L)
        applyRecordPresenter.getApplyRecordList()
    }

    override fun getToolBarTitle(): Int {
       return R.string.applicant
    }

    override fun onSuccess(value: BaseEntity?) {
        if (loadingDialog!=null)
            loadingDialog.close()
        // For the list tag the rows are replaced: with 3 shown and a reply of 2, exactly those 2
        // remain. Both delete tags toast the server message and refetch.
        when(value!!.tag){
            "recruitment/UserApply/ApplyListByUser"->{
                if (applyRecordList!=null&&applyRecordList.size>0)
                    applyRecordList.clear()
                val entity=value as EmployEntity
                applyRecordList.addAll(entity!!.data)
                applicantRvAdapter.notifyDataSetChanged()
            }
            "api/recruitment/userApply/delApply"->{
                ToastUtils.showToast(this,value.msg)
                applyRecordPresenter.getApplyRecordList()
            }
            "http://dayknot.com/UrlConstantapi/newly_added/index/DelePosition"->{
                ToastUtils.showToast(this,value.msg)
                applyRecordPresenter.getApplyRecordList()
            }
        }
    }

    override fun onItemClick(itemView: View, position: Int) {
    }

    /**
     * position indexes applyRecordList, so it must match the adapter's current rows.
     */
    override fun onItemChildClick(childView: View, position: Int) {
        when(childView.id){
            R.id.cl_item_employ->{
                startActivity(Intent(this, PostDetailActivity::class.java)
                        .putExtra("id",applyRecordList[position].id)
                        .putExtra("posts_type",applyRecordList[position].type))
            }
            R.id.btn_delete->{
                val builder=AlertDialog.Builder(this)
                        .setTitle("温馨提示")
                        .setMessage("您确定要删除该申请吗？")
                        .setPositiveButton(getString(R.string.sure)){
                            dialog, _->
                            if(applyRecordList!=null&&applyRecordList.size>0){
                                if(!TextUtils.isEmpty(applyRecordList[position].user_apply_id)){
                                    loadingDialog.show()
                                    Handler().postDelayed({kotlin.run {
                                        if (loadingDialog!=null)
                                            loadingDialog.close()
                                    }}, 60000L)
                                    // The reply comes to onSuccess under a delete tag, which
                                    // reloads the list.
                                    applyRecordPresenter.getDelApply(applyRecordList[position].user_apply_id!!,BaseApplication.userId)
                                }
                            }
                        }
                        .setNegativeButton(getString(R.string.cancel), null)
                builder.create().show()
            }

        }

    }

}

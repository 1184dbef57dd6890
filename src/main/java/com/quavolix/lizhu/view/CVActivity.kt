/*
 * Shows a CV and lets the user edit it or download it and open the file in a viewer. initView
 * wires the work and education lists to their adapters and asks MinePresenter for the CV. Results
 * come back through onSuccess, which dispatches on the response tag either to setupView or to
 * DownloadResume. The download streams the response body to disk and reports progress, completion
 * and failure as messages to mHandler, whose handlers run on the main thread and finally open the
 * saved file. An EventBus "UpdateCVInfo" message re-requests the CV, and talents_id, filled in by
 * setupView, must be set before a download can start.
 */
package com.quavolix.lizhu.view

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.hanlyjiang.library.fileviewer.tbs.TBSFileViewActivity
import com.quavolix.BaseApplication
import com.quavolix.lizhu.R
import com.quavolix.lizhu.adapter.EducationExpRvAdapter
import com.quavolix.lizhu.adapter.WorkExpRvAdapter
import com.quavolix.lizhu.common.DownloadListener
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.CVEntity
import com.quavolix.lizhu.entity.DataCV
import com.quavolix.lizhu.entity.DownEntity
import com.quavolix.lizhu.entity.EducationExperience
import com.quavolix.lizhu.entity.WorkExperience
import com.quavolix.lizhu.presenter.MinePresenter
import com.quavolix.lizhu.utils.FastClickUtil
import com.quavolix.lizhu.utils.FileUtils
import com.quavolix.lizhu.utils.GlideUtils
import com.quavolix.lizhu.utils.ToastUtils
import com.quavolix.lizhu.utils.retrofitframe.network.RetrofitRequest
import com.quavolix.lizhu.utils.retrofitframe.util.StorageUtil
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import kotlinx.android.synthetic.main.activity_cv.*
import okhttp3.ResponseBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Calendar

class CVActivity : ToolbarActivity(), HttpObserver, DownloadListener {
    private val TAG = "TBSFileViewActivity"
    /**
     * Both storage permissions are requested together when write access is missing.
     */
    private val PERMISSIONS_STORAGE = arrayOf("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
    private val REQUEST_PERMISSION_CODE = 1
    /**
     * Message codes sent to mHandler by the download code and matched in its handleMessage.
     */
    private val DOWNLOAD_ING = 1
    private val DOWNLOAD_FINISH = 2
    private val DOWNLOAD_ERROR = -1
    private var cancelUpdate = false
    /**
     * Sizes in whole kilobytes, derived in writeResponseBodyToDisk from bytes read and from the
     * content length.
     */
    private var downByte = 0
    private var totalByte = 0
    private val educationExpList = ArrayList<EducationExperience>()
    private val workExpList = ArrayList<WorkExperience>()
    private lateinit var workExpRvAdapter: WorkExpRvAdapter
    private lateinit var educationExpRvAdapter: EducationExpRvAdapter
    /**
     * Stays empty until setupView runs; the tv_edit click returns early while it is empty, so a
     * download needs a loaded CV.
     */
    private var talents_id = ""
    /**
     * Absolute path of the file being written; onDownloadFinish opens whatever path it holds.
     */
    private var ResumeFile = ""
    private var url = ""
    private lateinit var loadingDialog: LoadingDialog
    private lateinit var minePresenter: MinePresenter
    /**
     * Set only when the CV response arrives; onClick checks isInitialized before serializing it.
     */
    private lateinit var dataCV: DataCV
    override fun initView(savedInstanceState: Bundle?) {
        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)

        // From API 21 the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE)
            }
        }
        EventBus.getDefault().register(this)
        workExpRvAdapter = WorkExpRvAdapter(this, workExpList)
        rv_exp.layoutManager = LinearLayoutManager(this)
        rv_exp.adapter = workExpRvAdapter
        rv_exp.isNestedScrollingEnabled = false
        educationExpRvAdapter = EducationExpRvAdapter(this, educationExpList)
        rv_education.layoutManager = LinearLayoutManager(this)
        rv_education.adapter = educationExpRvAdapter
        rv_education.isNestedScrollingEnabled = false
        tv_edit_cv.setOnClickListener(this)
        tv_edit.setOnClickListener(this)
        minePresenter = MinePresenter(this)
        loadingDialog.show()
        // Closes the dialog after 60 seconds even if neither onSuccess nor onError ever arrives.
        Handler().postDelayed({
            if (loadingDialog != null) {
                loadingDialog.close()
            }
        }, 60000)
        // The response returns through onSuccess or onError, and both close the loading dialog.
        minePresenter.getCVInfo()
        initX5Core()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_PERMISSION_CODE) {
            for (permission in permissions) {

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView so the bus stops delivering to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        // Empties StorageUtil.PATH_APP_DOWNLOAD each time the screen is destroyed.
        FileUtils.delAllFile(StorageUtil.PATH_APP_DOWNLOAD)
        loadingDialog.close()
    }

    /**
     * Builds "cv_<nick>_<seconds>.pdf"; for example, 12345678 ms since the epoch gives the suffix
     * 12345.
     */
    override fun onGetFileName(): String {
        val calendar = Calendar.getInstance()
        return "cv_" + BaseApplication.getUserNick() + "_" + calendar.timeInMillis / 1000 + ".pdf"
    }

    override fun onGetDownloadDir(): String {
        // The public Downloads directory from Environment, returned as an absolute path.
        val appDownLoad = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        return appDownLoad.absolutePath
    }

    override fun onSuccess(value: BaseEntity?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
        // Dispatches on the request path stored in the tag; a null value throws here, and any
        // other tag only closes the dialog.
        when (value!!.tag) {
            "recruitment/talents/talentsInfo" -> {
                dataCV = (value as CVEntity).data!!
                // The lists are cleared first because setupView appends, so a reload after
                // "UpdateCVInfo" does not duplicate entries.
                if (!workExpList.isEmpty()) {
                    workExpList.clear()
                }
                if (!educationExpList.isEmpty()) {
                    educationExpList.clear()
                }
                setupView(dataCV)
            }
            "recruitment/talents/downLoadTalents" -> {
                val data = (value as DownEntity).data
                // The URL is kept in a field and also passed straight to DownloadResume.
                url = data!!.url
                DownloadResume(data!!.url)
            }
        }
    }

    override fun onError(value: String?) {
        if (loadingDialog != null) {
            loadingDialog.close()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(msg: com.quavolix.lizhu.tools.Message) {
        // Delivered on the main thread; re-fetching leads back to onSuccess, which rebuilds the
        // whole view.
        when (msg.msg) {
            "UpdateCVInfo" -> minePresenter.getCVInfo()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cv
    }

    override fun getToolBarTitle(): Int {
        return R.string.cv
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v) {
            tv_edit_cv -> {
                // Drops clicks that FastClickUtil reports as too quick after the last one.
                if (FastClickUtil.isFastClick()) {
                    return
                }
                val bundle = Bundle()
                val intent = Intent(this, EditCVActivity::class.java)
                // EditCVActivity receives the mode in "type", always 1 from this screen.
                bundle.putInt("type", 1)
                val gson = Gson()
                // EditCVActivity receives the current CV as JSON under "data", with type 1; with no
                // CV yet it gets no data and opens an empty form.
                if (::dataCV.isInitialized) bundle.putString("data", gson.toJson(dataCV))
                intent.putExtras(bundle)
                startActivity(intent)
            }
            tv_edit -> {
                if (FastClickUtil.isFastClick()) {
                    return
                }
                if (TextUtils.isEmpty(talents_id)) {
                    return
                }
                loadingDialog.show()
                // The dialog closes after 5 seconds here, or earlier when onSuccess, onError or
                // onDownloadFinish runs.
                Handler().postDelayed({
                    if (loadingDialog != null) {
                        loadingDialog.close()
                    }
                }, 5000)
                // A new presenter replaces the one from initView before the download request is
                // made.
                minePresenter = MinePresenter(this)
                minePresenter.downloadCVNew(talents_id)
            }
        }
    }

    private fun setupView(data: DataCV) {
        // Stored as a string so the tv_edit click can test it with TextUtils.isEmpty.
        talents_id = data.talents_id.toString() + ""
        // The avatar field is appended to a fixed server prefix, so it is expected to be a path.
        GlideUtils.loadImageView(this, "http://app-server.example/public" + data.avatar, iv_avatar)
        tv_name.text = data.name
        val array = resources.getStringArray(R.array.sex)
        // The sex value is used as an index into R.array.sex, so it must be a valid index for that
        // array.
        tv_sex.text = array[data.sex.toInt()]
        tv_age.text = data.age
        tv_region.text = String.format(resources.getString(R.string.region1), data.city_name, data.area_name)
        tv_marriage.text = data.merry_status
        tv_phone.text = data.phone
        tv_mail.text = data.email
        tv_work_status.text = data.position_work_status
        tv_ID_card.text = String.format(getString(R.string.ID_card), data.id_card)
        val regions3 = String.format(getString(R.string.address3), data.province_name, data.city_name, data.area_name, data.address)
        tv_address.text = String.format(getString(R.string.address1), regions3)
        tv_salary.text = String.format(getString(R.string.salary1), data.position_expected_salary)
        tv_advantage.text = data.advantages
        tv_comment.text = data.evaluation
        tv_expected_work.text = String.format(getString(R.string.expected_work), data.position_desired)
        tv_work_way.text = String.format(getString(R.string.work_way), data.position_work_status)
        tv_work_region.text = String.format(getString(R.string.work_region), data.position_work_area)
        tv_expected_salary.text = String.format(getString(R.string.expected_salary), data.position_expected_salary)

        // Null experience lists are skipped, leaving the list empty; each adapter is notified
        // after its list is filled.
        if (data.work_experience != null) {
            workExpList.addAll(data.work_experience!!)
        }
        workExpRvAdapter.notifyDataSetChanged()
        if (data.education_experience != null) {
            educationExpList.addAll(data.education_experience!!)
        }
        tv_ethnic.text = getString(R.string.txt_ethnic_) + data.nation
        tv_hometown.text = getString(R.string.txt_hometown_) + data.native_place
        educationExpRvAdapter.notifyDataSetChanged()
    }

    fun DownloadResume(url: String) {
        // Takes the text after the last '/': "a/b/cv.pdf" gives "cv.pdf", and a URL with no slash
        // is used whole.
        val filename = url.substring(url.lastIndexOf('/') + 1)
        if (!TextUtils.isEmpty(url)) {
            // The callbacks only send messages to mHandler, which delivers them to its handlers on
            // the main thread.
            RetrofitRequest.fileDownload(url, object : RetrofitRequest.DownloadHandler {
                override fun onBody(body: ResponseBody) {
                    val written = writeResponseBodyToDisk(filename, body)
                    // A false result from the write reports DOWNLOAD_ERROR; a true result has
                    // already sent DOWNLOAD_FINISH from inside the loop.
                    if (!written) {
                        this@CVActivity.mHandler.sendEmptyMessage(DOWNLOAD_ERROR)
                    }
                }

                override fun onError() {
                    this@CVActivity.mHandler.sendEmptyMessage(DOWNLOAD_ERROR)
                }
            })
        }
    }

    private fun writeResponseBodyToDisk(fileName: String, body: ResponseBody): Boolean {
        val file = File(StorageUtil.getDownloadPath(), fileName)
        // Set before any bytes are written so the finish handler opens this file.
        ResumeFile = file.absolutePath
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            // The body is copied in chunks of up to 4096 bytes.
            val fileReader = ByteArray(4096)

            val fileSize = body.contentLength()
            var fileSizeDownloaded: Long = 0

            inputStream = body.byteStream()
            outputStream = FileOutputStream(file)
            val kbyte = BigDecimal(1024)

            val bdFileSize = BigDecimal(fileSize)
            // divide with rounding mode 4 (half up) keeps scale 0: 5000 bytes / 1024 = 4.88, which
            // rounds to 5.
            totalByte = bdFileSize.divide(kbyte, 4).setScale(0).toInt()
            // The loop ends at end of stream, which sends DOWNLOAD_FINISH, or when cancelUpdate
            // becomes true, which sends no message.
            while (!cancelUpdate) {
                val read = inputStream!!.read(fileReader)
                if (read == -1) {
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH)
                    break
                }
                outputStream.write(fileReader, 0, read)

                fileSizeDownloaded += read.toLong()
                val currentDownBt = BigDecimal(fileSizeDownloaded)
                downByte = currentDownBt.divide(kbyte, 4).setScale(0).toInt()
                // A DOWNLOAD_ING message goes out after every chunk written.
                mHandler.sendEmptyMessage(DOWNLOAD_ING)
            }
            outputStream.flush()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            // Each stream is closed in its own try so a failing close of one still lets the other
            // close.
            if (outputStream != null) {
                try {
                    outputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            if (inputStream != null) {
                try {
                    inputStream.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there whatever thread
     * sent the message.
     */
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                DOWNLOAD_ING -> {
                    showProgress()
                }
                DOWNLOAD_FINISH -> onDownloadFinish()
                DOWNLOAD_ERROR -> onDownloadError()
            }
        }
    }

    private fun showProgress() {
        // Runs once per chunk written, because each DOWNLOAD_ING message calls it.
        ToastUtils.showToast(this, getString(R.string.download_start))
    }

    private fun onDownloadError() {
        ToastUtils.showToast(this, getString(R.string.download_error))
    }

    /**
     * Closes the loading dialog and opens the file at ResumeFile in the TBS file viewer.
     */
    private fun onDownloadFinish() {
        ToastUtils.showToast(this, getString(R.string.finish_download))
        if (loadingDialog != null) {
            loadingDialog.close()
        }
        TBSFileViewActivity.viewFile(this, ResumeFile)
    }

    private fun getFilePath(fileName: String): String {
        return File(BaseApplication.FILE_DIR + fileName).absolutePath
    }

    private fun initX5Core() {
    }

    private fun openFileWithTbs(filePath: String) {
        Log.d(TAG, "Open File: $filePath")
        TBSFileViewActivity.viewFile(this, filePath)
    }

    /**
     * DownloadListener callbacks show the same toast strings that the handler-based download path
     * uses.
     */
    override fun onStartDownload() {
        ToastUtils.showToast(this, getString(R.string.download_start))
    }

    override fun onFinishedDownLoad(file: File?) {
        ToastUtils.showToast(this, getString(R.string.finish_download))
    }

    override fun onProgress(percent: Int) {
    }

    override fun onErrorDownload(e: Throwable?) {
        ToastUtils.showToast(this, getString(R.string.download_error))
    }
}

/*
 * Shows the cast records for one recruitment and lets the user download a listed person's CV.
 * initView reads "recruit_id" from the intent, shows a loading dialog that closes itself after 10
 * seconds at most, and requests the list. onSuccess dispatches on the response tag: list responses
 * are appended to castRecordList and the adapter is refreshed, while download responses hand a URL
 * to DownloadResume. That method streams the body to storage inside the download callback and
 * reports progress, completion or failure by posting codes to mHandler, which shows toasts on the
 * main thread. Tapping a row's child view records the row's name and asks MinePresenter for that
 * user's CV.
 */
package com.quavolix.lizhu.view

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import com.hanlyjiang.library.fileviewer.tbs.TBSFileViewActivity
import com.quavolix.lizhu.R
import com.quavolix.lizhu.adapter.BaseRvAdapter
import com.quavolix.lizhu.adapter.CastRecordRvAdapter
import com.quavolix.lizhu.common.DownloadListener
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.common.ToolbarActivity
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.CastRecordEntity
import com.quavolix.lizhu.entity.DataCastRecord
import com.quavolix.lizhu.entity.DownEntity
import com.quavolix.lizhu.presenter.CastRecordPresenter
import com.quavolix.lizhu.presenter.MinePresenter
import com.quavolix.lizhu.utils.ToastUtils
import com.quavolix.lizhu.utils.retrofitframe.network.RetrofitRequest
import com.quavolix.lizhu.utils.retrofitframe.util.StorageUtil
import com.xiasuhuei321.loadingdialog.view.LoadingDialog
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.math.BigDecimal
import java.util.Calendar
import okhttp3.ResponseBody

class CastRecordActivity : ToolbarActivity(), HttpObserver, DownloadListener
    , BaseRvAdapter.OnItemClickListener {

    private lateinit var castRecordPresenter: CastRecordPresenter
    private lateinit var castRecordRvAdapter: CastRecordRvAdapter
    private lateinit var minePresenter: MinePresenter

    // Required intent extra; every list request is scoped to it.
    private lateinit var recruitId: String

    override fun getLayoutId(): Int = R.layout.activity_list

    override fun getToolBarTitle(): Int = R.string.cast_record

    // Backing list shared with the adapter by reference, so changing it and notifying the adapter
    // updates the screen.
    private val castRecordList = mutableListOf<DataCastRecord>()

    // Kilobytes written so far, rounded half-up; updated on each buffer read in
    // writeResponseBodyToDisk.
    private var downByte: Int = 0
    private var totalByte: Int = 0
    // The write loop runs until this is true or the stream ends.
    private var cancelUpdate: Boolean = false
    // Set on row tap and read later by onGetFileName, so it must be assigned before the download
    // starts.
    private var downloadNick = ""

    private val REQUEST_PERMISSION_CODE = 1
    // Message codes sent to mHandler from the download path; each maps to one UI method.
    private val DOWNLOAD_ING = 1//更新UI，下载进度
    private val DOWNLOAD_FINISH = 2//下载完成
    private val DOWNLOAD_ERROR = -1

    // Absolute path of the most recent file written by writeResponseBodyToDisk.
    private var ResumeFile: String = ""

    private lateinit var loadingDialog: LoadingDialog
    // Built during construction on the main thread, so messages posted from download callbacks run
    // their toasts on the UI thread.
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                DOWNLOAD_ING -> showProgress()
                DOWNLOAD_FINISH -> onDownloadFinish()
                DOWNLOAD_ERROR -> onDownloadError()
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        recruitId = intent.getStringExtra("recruit_id")

        castRecordRvAdapter = CastRecordRvAdapter(this, castRecordList)
        castRecordRvAdapter.onItemClickListener = this
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = castRecordRvAdapter
        minePresenter = MinePresenter(this)
        castRecordPresenter = CastRecordPresenter(this)

        loadingDialog = LoadingDialog(this)
        loadingDialog.setLoadingText(null)
        loadingDialog.show()
        // Closes the dialog after 10 s even when no response arrives.
        Handler().postDelayed({
            loadingDialog.close()
        }, 10000)

        castRecordPresenter.getCVCastRecordList(recruitId)
    }

    override fun onDestroy() {
        super.onDestroy()
        loadingDialog.close()
    }

    override fun onSuccess(value: BaseEntity?) {
        loadingDialog.close()
        // The response tag selects the case; unmatched tags are ignored.
        when (value!!.tag) {
            "recruitment/UserApply/ApplyList" -> {
                val entity = value as CastRecordEntity
                // Appends rather than replaces, so a repeated response would duplicate rows.
                castRecordList.addAll(entity.data)
                castRecordRvAdapter.notifyDataSetChanged()
            }

            "recruitment/talents/downLoadTalents" -> {
                val data = (value as DownEntity).data
                DownloadResume(data!!.url)
            }
        }
    }

    override fun onError(value: String?) {
        loadingDialog.close()
    }

    fun DownloadResume(url: String) {
        // Takes the text after the last '/', e.g. ".../files/cv.pdf" gives "cv.pdf"; with no '/'
        // the index is -1 + 1 = 0 and the whole string is used.
        val filename = url.substring(url.lastIndexOf('/') + 1)
        if (!TextUtils.isEmpty(url))
            RetrofitRequest.fileDownload(url, object : RetrofitRequest.DownloadHandler {
                override fun onBody(body: ResponseBody) {
                    // A false return means the write threw, so an error message is posted; success
                    // is signalled from inside the write loop.
                    if (!writeResponseBodyToDisk(filename, body)) {
                        mHandler.sendEmptyMessage(DOWNLOAD_ERROR)
                    }
                }

                override fun onError() {
                    mHandler.sendEmptyMessage(DOWNLOAD_ERROR)
                }

            })
    }

    override fun onFinishedDownLoad(file: File?) {
        ToastUtils.showToast(this, getString(R.string.finish_load))
        TBSFileViewActivity.viewFile(this, file!!.absolutePath)
    }

    override fun onStartDownload() {
    }

    override fun onProgress(percent: Int) {
    }

    override fun onErrorDownload(e: Throwable?) {
        ToastUtils.showToast(this, getString(R.string.download_error))
    }

    override fun onGetFileName(): String {
        val instance = Calendar.getInstance()
        // Name plus whole seconds, e.g. nick "Li" at 1234567 ms gives "cv_Li_1234.pdf".
        return "cv_"+downloadNick + "_" + instance.timeInMillis / 1000+".pdf"
    }

    override fun onGetDownloadDir(): String {
        // Public Downloads directory on external storage.
        val fileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        return fileDir.absolutePath
    }

    override fun onItemClick(itemView: View, position: Int) {
    }

    override fun onItemChildClick(childView: View, position: Int) {
        // The position indexes castRecordList, the same list the adapter shows.
        downloadNick = castRecordList[position].name
        // Passes this activity, which implements both HttpObserver and DownloadListener.
        minePresenter.downloadCV("${castRecordList[position].user_id}", this)

    }

    private fun writeResponseBodyToDisk(fileName: String, body: ResponseBody): Boolean {
        val absolutePath = StorageUtil.getDownloadPath()
        val resumeFile = File(absolutePath, fileName)
        ResumeFile = resumeFile.absolutePath
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            // Bytes are copied in 4 KB chunks.
            val fileReader = ByteArray(4096)

            // OkHttp reports -1 when the length is unknown.
            val fileSize = body.contentLength()
            var fileSizeDownloaded: Long = 0

            inputStream = body.byteStream()
            outputStream = FileOutputStream(resumeFile)

            val kByte = BigDecimal(1024)
            val bigSize = BigDecimal(fileSize)
            // divide with mode 4 (ROUND_HALF_UP) at the dividend's scale 0 gives whole kilobytes,
            // e.g. 5000 bytes / 1024 = 4.88 becomes 5; setScale(0) then needs no rounding.
            totalByte = bigSize.divide(kByte, 4).setScale(0).toInt()
            while (!cancelUpdate) {

                val read = inputStream!!.read(fileReader)

                // End of stream: completion is posted before the stream is flushed and closed in
                // finally.
                if (read == -1) {
                    mHandler.sendEmptyMessage(DOWNLOAD_FINISH)
                    break
                }
                outputStream!!.write(fileReader, 0, read)

                fileSizeDownloaded += read.toLong()
                val bigByte = BigDecimal(fileSizeDownloaded)
                downByte = bigByte.divide(kByte, 4).setScale(0).toInt()

                // Posted once per chunk, so showProgress runs for every 4 KB read.
                mHandler.sendEmptyMessage(DOWNLOAD_ING)
            }
            outputStream!!.flush()

            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        } finally {
            if (outputStream != null) {
                try {
                    outputStream!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            if (inputStream != null) {
                try {
                    inputStream!!.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

    }

    private fun showProgress() {
        // Shows the download-started text rather than a percentage.
        ToastUtils.showToast(this, getString(R.string.download_start))
    }

    private fun onDownloadError() {
        ToastUtils.showToast(this, getString(R.string.download_error))
    }

    private fun onDownloadFinish() {
        ToastUtils.showToast(this, getString(R.string.finish_download))
        // Also dismisses the loading dialog if it is still showing.
        loadingDialog.close()
    }

}

/*
 * Profile-screen requests: CV info and the server-side CV download go through
 * RxJavaUtils.subscribe like the inherited message calls, while downloadCV streams a file to disk
 * itself. In downloadCV the request runs on an io thread, the body is copied to a file on a
 * computation thread, progress percentages are posted to the main looper, and the finished File or
 * the error reaches the DownloadListener on the main thread. The listener supplies both the target
 * directory and the file name, and onStartDownload fires before the request starts.
 */
package com.quavolix.lizhu.presenter

import android.os.Handler
import android.os.Looper
import com.quavolix.lizhu.common.DownloadListener
import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.CVApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream

class MinePresenter(private val httpObserver: HttpObserver) : MessagePresenter(httpObserver), IMinePresenter {
    /**
     * Created at construction; !! throws if RetrofitUtils.instance is still null then.
     */
    private val cvApi=RetrofitUtils.instance!!.create(CVApi::class.java)

    override fun getCVInfo() {
        RxJavaUtils.subscribe(cvApi.getCVInfo(),httpObserver,"recruitment/talents/talentsInfo")
    }

    override fun downloadCVNew(talents_id: String) {
        RxJavaUtils.subscribe(cvApi.downloadCVNew(talents_id),httpObserver,"recruitment/talents/downLoadTalents")
    }

    /**
     * Returns right after subscribing; start, progress, result and failure reach the caller only
     * through downloadListener callbacks.
     */
    override fun downloadCV(userId: String,downloadListener: DownloadListener) {
        // Runs synchronously on the caller's thread, before the request is subscribed.
        downloadListener.onStartDownload()
        // The body's length, taken before it becomes a stream; -1 when the server does not give it.
        var fileSize=-1L
        // Both subscribeOn and the first observeOn use io, so the request and the length and
        // stream lookup stay off the main thread.
        cvApi.downloadCV(userId).
            subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).
            map {
                // Set here and read in the next map; both maps handle the single body in turn, so
                // the copy loop sees the length already stored.
                fileSize=it.contentLength()
                it.byteStream()
            }.
            observeOn(Schedulers.computation()).
            map {
                // The path is the listener's directory, the platform separator and the listener's
                // file name, so directory "downloads" and name "cv.doc" give "downloads/cv.doc" on
                // Android.
                val filePath=downloadListener.onGetDownloadDir()+File.separator+downloadListener.onGetFileName()
                val file=File(filePath)
                if(!file.exists()){
                    file.createNewFile()
                }
                // FileOutputStream without the append flag truncates, so a file left by an earlier
                // download is overwritten rather than extended.
                val fileOutputStream=FileOutputStream(file)
                // Both streams are closed even when a read or write fails.
                try {
                    // Reads in 1024-byte chunks; the first read comes before the loop, so an empty
                    // body hits -1 at once and leaves an empty file.
                    var buff=ByteArray(1024)
                    var bytesRead=it.read(buff)
                    var written=0L
                    // A Handler on the main looper lets onProgress run on the main thread while
                    // the copy stays on the computation thread.
                    val mainHandler=Handler(Looper.getMainLooper())
                    while(bytesRead!=-1){
                        // Writes only the bytes just read, because the last chunk can be shorter
                        // than the buffer.
                        fileOutputStream.write(buff,0,bytesRead)
                        written+=bytesRead
                        // The percentage written so far goes to the main thread; an unknown length
                        // gives none.
                        if(fileSize>0){
                            // Long arithmetic multiplies before dividing and truncates: with
                            // fileSize 3000, the first 1024-byte chunk gives 102400/3000 = 34, and
                            // 100 appears only once written equals fileSize.
                            val percent=(written*100/fileSize).toInt()
                            // One message is posted per chunk, so the same percentage can be
                            // reported several times in a row.
                            mainHandler.post {
                                downloadListener.onProgress(percent)
                            }
                        }
                        bytesRead=it.read(buff)
                    }
                } finally {
                    it.close()
                    fileOutputStream.close()
                }
                // The File becomes the single item the downstream observer receives.
                file
            }.observeOn(AndroidSchedulers.mainThread()).
            subscribe(object:Observer<File>{
                override fun onComplete() {
                }
                override fun onSubscribe(d: Disposable?) {
                }

                // Runs on the main thread because of the last observeOn.
                override fun onNext(value: File?) {
                    downloadListener.onFinishedDownLoad(value)
                }

                override fun onError(e: Throwable?) {
                    downloadListener.onErrorDownload(e)
                }
            })
    }
}

/*
 * Observer for requests that answer with a BaseEntity, reducing the RxJava callbacks to onSuccess
 * and onError(String). Each emitted value goes straight to onSuccess, and completion and
 * subscription are ignored, so no Disposable is kept for cancelling.
 */
package com.quavolix.lizhu.common

import android.text.TextUtils
import com.quavolix.BaseApplication
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.utils.ToastUtils
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.regex.Pattern

interface HttpObserver : Observer<BaseEntity> {
    abstract fun onSuccess(value: BaseEntity?)
    abstract fun onError(value: String?)

    override fun onComplete() {

    }

    override fun onSubscribe(d: Disposable?) {

    }

    fun isContainChinese(str: String?): Boolean {
        // The range covers the common CJK ideographs, so a single Chinese character anywhere in
        // the text is enough for find() to return true.
        var p: Pattern = Pattern.compile("[\u4e00-\u9fa5]")
        return p.matcher(str).find()
    }


    override fun onNext(value: BaseEntity?) {
        onSuccess(value)
    }

    /**
     * A null throwable throws here. Every failure reaches onError(String); only messages holding
     * such characters are also shown in the toast.
     */
    override fun onError(e: Throwable?) {
        onError(e!!.message)
        if (!TextUtils.isEmpty(e.message)) {
            val message = e.message
            if (!TextUtils.isEmpty(message) && isContainChinese(message)) {
                ToastUtils.showToast(BaseApplication.application, e.message)
            }
        }
    }
}

/*
 * Submits a feedback entry made of a type and content through InfoApi and reports the result to
 * the caller's HttpObserver under the tag feedback/feedback/do_feedback.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.InfoApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

class FeedbackPresenter(private val httpObserver: HttpObserver) : IFeedbackPresenter {

    private val infoApi = RetrofitUtils.instance!!.create(InfoApi::class.java)
    override fun commitFeedback(type: String, content: String) {
        RxJavaUtils.subscribe(
            infoApi.commitFeedback(
                type,
                content
            ),httpObserver,"feedback/feedback/do_feedback"
        )
    }
}

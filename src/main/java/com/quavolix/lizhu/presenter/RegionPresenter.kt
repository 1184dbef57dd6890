/*
 * Adds an upload of user info fields to GetAddressPresenter for the region choice, and builds the
 * RxJava chain by hand instead of going through RxJavaUtils.subscribe.
 */
package com.quavolix.lizhu.presenter

import android.content.Context
import com.quavolix.BaseApplication
import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.model.InfoApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.ToastUtils
import com.quavolix.lizhu.view.IChooseRegionView
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**工作区域选择
 */
class RegionPresenter(context: Context, private val chooseRegion: IChooseRegionView) :
    GetAddressPresenter(context, chooseRegion), IRegionPresenter {
    /**
     * A new InfoApi is created on every call; the request runs on the io scheduler and results are
     * observed on the main thread, so the view callback and the toast run on the main thread.
     */
    override fun uploadPostInfo(fields: Map<String, String>) {
        RetrofitUtils.instance!!.create(InfoApi::class.java)
            .changeUserInfo(fields)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<BaseEntity> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(value: BaseEntity) {
                    chooseRegion.onPostSuccess(value)
                }

                // Errors never reach chooseRegion; only e.message is shown as a toast against the
                // application context.
                override fun onError(e: Throwable) {
                    ToastUtils.showToast(BaseApplication.getApplication(), e.message)
                }
            })
    }
}

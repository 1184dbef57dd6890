/*
 * Groups the user info, recommend list and avatar upload requests on one UserApi; each reports to
 * the same httpObserver and is told apart by its path string.
 */
package com.quavolix.lizhu.presenter

import com.quavolix.lizhu.common.HttpObserver
import com.quavolix.lizhu.model.UserApi
import com.quavolix.lizhu.utils.RetrofitUtils
import com.quavolix.lizhu.utils.RxJavaUtils

/**用户信息
 */
class UserPresenter(private val httpObserver: HttpObserver) : IUserPresenter {
    private val userApi = RetrofitUtils.instance!!.create(UserApi::class.java)

    override fun getUserInfo() {
        RxJavaUtils.subscribe(userApi.getUserInfo(), httpObserver, "user/user/userBase")
    }

    override fun getRecommendList() {
        RxJavaUtils.subscribe(userApi.getRecommendList(), httpObserver, "user/user/getChildrenList")
    }

    /**
     * The path in imgFile is wrapped by RxJavaUtils.partReq under the part name "avatar" before
     * the upload.
     */
    override fun uploadAvatar(imgFile: String) {
        RxJavaUtils.subscribe(userApi.uploadAvatar(RxJavaUtils.partReq("avatar", imgFile)),
            httpObserver, "user/user/doHeadimg")
    }
}

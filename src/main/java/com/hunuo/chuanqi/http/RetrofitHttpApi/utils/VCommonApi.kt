package com.hunuo.chuanqi.http.RetrofitHttpApi.utils

import com.quavolix.lizhu.entity.BaseEntity
import com.quavolix.lizhu.entity.InfoEntity
import com.quavolix.lizhu.entity.RegionEntity
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Plain Call twins of a few endpoints, for RetrofitUtils.instanceV (no code check in the
 * converter: callers read code and msg themselves).
 */
interface VCommonApi {
    /**
     * 获取个人信息 (same reply as UserApi.getUserInfo)
     */
    @POST("user/user/userBase")
    @FormUrlEncoded
    fun getUserInfoV(@Field("user_id") userId: String): Call<InfoEntity>

    /**
     * 获取地区列表 (same reply as PostApi.getRegionList)
     */
    @POST("region/region/alldistrict")
    @FormUrlEncoded
    fun getRegionListV(@FieldMap params: Map<String, String>): Call<RegionEntity>

    /**
     * 是否可以发布招聘: code 1 allows it, otherwise msg says why not
     */
    @POST("recruitment/job/toJob")
    @FormUrlEncoded
    fun getToJob(@Field("user_id") userId: String): Call<BaseEntity>
}

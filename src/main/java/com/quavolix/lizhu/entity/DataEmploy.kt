package com.quavolix.lizhu.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * A job post. Ids and type are strings (type "1" is a day/hourly job); sex indexes R.array.sex.
 * apply_status tells whether the current user has applied; user_apply_id is set on rows of the
 * user's own application list. Image paths are relative to the public folder.
 */
data class DataEmploy(
    val id: String,
    val type: String,
    val posts_id: String,
    val province_id: String,
    val city_id: String,
    val area_id: String,
    val sex: Int,
    val apply_status: Boolean?,
    val user_apply_id: String?,
    val banner: List<String>?,
    val company_pic: List<String>?,
    val work_tag: MutableList<String>?,
    val img: String,
    val company_name: String,
    val job_title: String,
    val need_num: String,
    val comprehensive_wages: String,
    val comprehensive_time: String,
    val hour_wages: String,
    val basic_wages: String,
    val basic_time: String,
    val to_time: String,
    val recruit_start: String,
    val recruit_end: String,
    val start_date: String,
    val end_date: String,
    val work_time: String,
    val address: String,
    val contact: String,
    val contact_mobile: String,
    val education: String,
    val experence: String,
    val company_nature: String,
    val industry_type: String,
    val company_size: String,
    val company_desc: String,
    val other_des: String,
    val work_explain: String,
    val traffic_explain: String,
    val province_name: String,
    val city_name: String,
    val area_name: String,
    val html: String
) : Parcelable {
    // Reads in exactly the order writeToParcel writes.
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        source.readValue(Boolean::class.java.classLoader) as Boolean?,
        source.readString(),
        source.createStringArrayList(),
        source.createStringArrayList(),
        source.createStringArrayList(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(type)
        writeString(posts_id)
        writeString(province_id)
        writeString(city_id)
        writeString(area_id)
        writeInt(sex)
        writeValue(apply_status)
        writeString(user_apply_id)
        writeStringList(banner)
        writeStringList(company_pic)
        writeStringList(work_tag)
        writeString(img)
        writeString(company_name)
        writeString(job_title)
        writeString(need_num)
        writeString(comprehensive_wages)
        writeString(comprehensive_time)
        writeString(hour_wages)
        writeString(basic_wages)
        writeString(basic_time)
        writeString(to_time)
        writeString(recruit_start)
        writeString(recruit_end)
        writeString(start_date)
        writeString(end_date)
        writeString(work_time)
        writeString(address)
        writeString(contact)
        writeString(contact_mobile)
        writeString(education)
        writeString(experence)
        writeString(company_nature)
        writeString(industry_type)
        writeString(company_size)
        writeString(company_desc)
        writeString(other_des)
        writeString(work_explain)
        writeString(traffic_explain)
        writeString(province_name)
        writeString(city_name)
        writeString(area_name)
        writeString(html)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataEmploy> = object : Parcelable.Creator<DataEmploy> {
            override fun createFromParcel(source: Parcel): DataEmploy = DataEmploy(source)
            override fun newArray(size: Int): Array<DataEmploy?> = arrayOfNulls(size)
        }
    }
}

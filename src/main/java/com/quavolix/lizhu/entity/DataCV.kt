package com.quavolix.lizhu.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

/**
 * A CV. sex is a digit string indexing R.array.sex. Either experience list may be null.
 */
data class DataCV(
    val talents_id: String,
    val avatar: String,
    val name: String,
    val sex: String,
    val age: String,
    val province_name: String,
    val city_name: String,
    val area_name: String,
    val address: String,
    val merry_status: String,
    val phone: String,
    val email: String,
    val position_work_status: String,
    val id_card: String,
    val position_expected_salary: String,
    val advantages: String,
    val evaluation: String,
    val position_desired: String,
    val position_work_area: String,
    val nation: String,
    val native_place: String,
    val work_experience: List<WorkExperience>?,
    val education_experience: List<EducationExperience>?
) : Parcelable {
    // Reads in exactly the order writeToParcel writes.
    constructor(source: Parcel) : this(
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
        source.createTypedArrayList(WorkExperience.CREATOR),
        source.createTypedArrayList(EducationExperience.CREATOR)
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(talents_id)
        writeString(avatar)
        writeString(name)
        writeString(sex)
        writeString(age)
        writeString(province_name)
        writeString(city_name)
        writeString(area_name)
        writeString(address)
        writeString(merry_status)
        writeString(phone)
        writeString(email)
        writeString(position_work_status)
        writeString(id_card)
        writeString(position_expected_salary)
        writeString(advantages)
        writeString(evaluation)
        writeString(position_desired)
        writeString(position_work_area)
        writeString(nation)
        writeString(native_place)
        writeTypedList(work_experience)
        writeTypedList(education_experience)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DataCV> = object : Parcelable.Creator<DataCV> {
            override fun createFromParcel(source: Parcel): DataCV = DataCV(source)
            override fun newArray(size: Int): Array<DataCV?> = arrayOfNulls(size)
        }
    }
}

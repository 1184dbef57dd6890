/*
 * Holds six education strings and makes them Parcelable so they can pass through an Android
 * Parcel. writeToParcel writes the fields in declaration order, and the Parcel constructor reads
 * them back in that same order, so the two sequences must stay aligned.
 */
package com.quavolix.lizhu.entity

import android.os.Parcel
import android.os.Parcelable

data class EducationExperience(
    val end_jiaoyu: String,
    val major: String,
    val recode: String,
    val school: String,
    val school_content: String,
    val start_jiaoyu: String
) : Parcelable {
    /**
     * The !! asserts every read is non-null, which holds when writeToParcel produced the parcel.
     */
    constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(end_jiaoyu)
        dest.writeString(major)
        dest.writeString(recode)
        dest.writeString(school)
        dest.writeString(school_content)
        dest.writeString(start_jiaoyu)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<EducationExperience> =
            object : Parcelable.Creator<EducationExperience> {
                override fun createFromParcel(source: Parcel): EducationExperience =
                    EducationExperience(source)

                override fun newArray(size: Int): Array<EducationExperience?> = arrayOfNulls(size)
            }
    }
}

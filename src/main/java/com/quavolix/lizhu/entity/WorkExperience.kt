/*
 * Holds one work-history entry made of six strings and lets Android pass it between components
 * through a Parcel. writeToParcel writes the fields in declaration order. The Parcel constructor,
 * reached through CREATOR.createFromParcel, reads them back in that same order, so both lists must
 * change together.
 */
package com.quavolix.lizhu.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class WorkExperience(val company_name:String,
                          val depart:String,
                          val end_date1:String,
                          val experence:String,
                          val job:String,
                          val start_date1:String):Parcelable
{
    // Reads the six strings in the order the primary constructor declares them. Each !! throws
    // NullPointerException if a read yields null.
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
    )

    override fun describeContents() = 0

    // with(dest) runs each writeString on dest. Keep this order identical to the reads in the
    // Parcel constructor, or fields land in the wrong properties.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(company_name)
        writeString(depart)
        writeString(end_date1)
        writeString(experence)
        writeString(job)
        writeString(start_date1)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<WorkExperience> = object : Parcelable.Creator<WorkExperience> {
            override fun createFromParcel(source: Parcel): WorkExperience = WorkExperience(source)
            override fun newArray(size: Int): Array<WorkExperience?> = arrayOfNulls(size)
        }
    }
}

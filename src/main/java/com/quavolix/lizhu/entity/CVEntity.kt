/*
 * Makes a CVEntity holding an optional DataCV Parcelable, so it can pass through Android Parcels;
 * writing and reading handle that one field in matching order.
 */
package com.quavolix.lizhu.entity

import android.os.Parcel
import android.os.Parcelable
import kotlin.jvm.JvmField

data class CVEntity(
        val data: DataCV?
) : BaseEntity(), Parcelable {
    /**
     * Reads the field back with DataCV's class loader, and yields null if null was written.
     */
    constructor(source: Parcel) : this(
            source.readParcelable<DataCV>(DataCV::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(data, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<CVEntity> = object : Parcelable.Creator<CVEntity> {
            override fun createFromParcel(source: Parcel): CVEntity {
                return CVEntity(source)
            }

            override fun newArray(size: Int): Array<CVEntity?> {
                return arrayOfNulls(size)
            }
        }
    }
}

/*
 * Carries one style entry (type, effect and image addresses, image id, lock and original flags,
 * name, remark) and flattens it into a Parcel so it can pass between Android components.
 * writeToParcel and CREATOR.createFromParcel must walk the same field order, and each nullable Int
 * or Boolean is framed by a presence flag.
 */
package com.seltalia.bcurd.mvp.model

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

/**
 * The lint check is suppressed because CREATOR is declared by hand in the companion object below.
 */
@SuppressLint("ParcelCreator")
data class PreStyleBean(
    var type: Int? = 1,
    var effectUrl: String? = null, //效果地址
    var imageUrl: String? = null,
    var imageid: Int? = 0,
    var lock: Boolean? = false,
    var name: String? = null,
    var remark: String? = null,
    var isOriginal: Boolean? = false
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Each nullable Int or Boolean is written as 0 for null, or as 1 followed by its value, and
     * Booleans are stored as 1 or 0; e.g. lock = true writes 1, 1 while imageid = null writes only
     * 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        if (type == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(type!!)
        }
        out.writeString(effectUrl)
        out.writeString(imageUrl)
        if (imageid == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(imageid!!)
        }
        if (lock == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (lock!!) 1 else 0)
        }
        out.writeString(name)
        out.writeString(remark)
        if (isOriginal == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(if (isOriginal!!) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<PreStyleBean> {
            override fun createFromParcel(parcel: Parcel): PreStyleBean {
                // Arguments are evaluated left to right, so each flag is read before its value,
                // and a 0 flag consumes no value slot.
                return PreStyleBean(
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() == 0) null else parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<PreStyleBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}

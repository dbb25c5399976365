/*
 * Carries an error message across Android Parcel boundaries.
 */
package com.valdevo

import android.os.Parcel
import android.os.Parcelable

class NetaxeptError(val message: String) : Parcelable {
  override fun describeContents(): Int {
    return 0
  }

  override fun writeToParcel(dest: Parcel, flags: Int) {
    dest.writeString(message)
  }

  class Creator : Parcelable.Creator<NetaxeptError> {
    override fun createFromParcel(parcel: Parcel): NetaxeptError {
      return NetaxeptError(parcel.readString()!!)
    }

    override fun newArray(size: Int): Array<NetaxeptError?> {
      return arrayOfNulls(size)
    }
  }

  companion object {
    @JvmField
    val CREATOR: Parcelable.Creator<NetaxeptError> = Creator()
  }
}

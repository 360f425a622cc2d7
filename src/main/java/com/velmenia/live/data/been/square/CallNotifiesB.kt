/*
 * Parcelable record of five nullable values; @Parcelize generates the code that writes it to a
 * Parcel and reads it back.
 */
package com.velmenia.live.data.been.square

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class CallNotifiesB(
        val title: String?,
        val img_url: String?,
        val heuid: String?,
        val jsoncontent: String?,
        val calltype: Int?
) :Parcelable

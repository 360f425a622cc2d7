/*
 * Holds one live PK record and passes it between Android components as a Parcelable. Stored times
 * are offsets, and the public time accessors add TimestampHolder.timestamp to them. getPking and
 * getPunishing compare those sums with the device clock to tell which phase is current.
 * writeToParcel and CREATOR share one field order, and each nullable number is preceded by a 0/1
 * presence flag.
 */
package com.velmenia.live.data.been.live.pk

import android.os.Parcel
import android.os.Parcelable
import app.live.TimestampHolder

data class LivePKInfo(
		val pkStatus: Int,
		val nowState: String? = null,
		val roomId: Int? = null,
		val roomNo: Int? = null,
		val memberId: Int? = null,
		val nickName: String? = null,
		val profilePicture: String? = null,
		val memberLevel: Int = 0,
		val gender: Int = 0,
		private val pkEndTime: Long = 0,
		private val punishEndTime: Long = 0,
		private val pkStartTime: Long = 0,
		val pkIncome: Int = 0,//主播pk分数
		val totalPkIncome: Int = 0,//总分数
		val isWin: Int? = 0,
		private val matchStartTime: Long? = 0,
		private val matchExpireTime: Long? = 0
) : Parcelable {

	/**
	 * Null stays null; otherwise the stored value plus TimestampHolder.timestamp, so 5000 plus
	 * 1000 gives 6000.
	 */
	fun matchExpireTime() = matchExpireTime?.run { this + TimestampHolder.timestamp }

	fun matchStartTime() = matchStartTime?.run { this + TimestampHolder.timestamp }

	fun pkEndTime() = pkEndTime + TimestampHolder.timestamp

	fun punishEndTime() = punishEndTime + TimestampHolder.timestamp

	fun pkStartTime() = pkStartTime + TimestampHolder.timestamp

	/**
	 * True while the shifted PK end time is still in the future.
	 */
	fun getPking() = System.currentTimeMillis() < pkEndTime()

	/**
	 * True only after PK end and before punish end: with end 1000, punish end 1500 and clock 1200
	 * it returns true, and at 1500 it returns false.
	 */
	fun getPunishing(): Boolean {
		val end = pkEndTime()
		val punishEnd = punishEndTime()
		val currentTimeMillis = System.currentTimeMillis()
		return end <= currentTimeMillis && punishEnd > currentTimeMillis
	}

	companion object {
		const val STATE_CANCEL_REQUESTING = -2
		const val STATE_REQUESTING = -1
		const val STATE_MATCHING = 0
		const val STATE_MATCH_LOCKED = 1
		const val STATE_MATCHED = 2
		const val STATE_CLOSED = 3

		@JvmField
		val CREATOR = object : Parcelable.Creator<LivePKInfo> {
			// Reads in exactly the order writeToParcel writes, so the two must change together; a
			// 0 flag yields null, otherwise the next value is read.
			override fun createFromParcel(parcel: Parcel): LivePKInfo {
				return LivePKInfo(
						parcel.readInt(),
						parcel.readString(),
						if (parcel.readInt() == 0) null else parcel.readInt(),
						if (parcel.readInt() == 0) null else parcel.readInt(),
						if (parcel.readInt() == 0) null else parcel.readInt(),
						parcel.readString(),
						parcel.readString(),
						parcel.readInt(),
						parcel.readInt(),
						parcel.readLong(),
						parcel.readLong(),
						parcel.readLong(),
						parcel.readInt(),
						parcel.readInt(),
						if (parcel.readInt() == 0) null else parcel.readInt(),
						if (parcel.readInt() == 0) null else parcel.readLong(),
						if (parcel.readInt() == 0) null else parcel.readLong()
				)
			}

			override fun newArray(size: Int): Array<LivePKInfo?> {
				return arrayOfNulls(size)
			}
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	/**
	 * For roomId, roomNo, memberId, isWin, matchStartTime and matchExpireTime, writes 0 for null,
	 * or 1 followed by the value.
	 */
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeInt(pkStatus)
		parcel.writeString(nowState)
		if (roomId == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(roomId)
		}
		if (roomNo == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(roomNo)
		}
		if (memberId == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(memberId)
		}
		parcel.writeString(nickName)
		parcel.writeString(profilePicture)
		parcel.writeInt(memberLevel)
		parcel.writeInt(gender)
		// The raw stored times are written, not the accessor sums, so a read-back copy adds
		// TimestampHolder.timestamp again at call time.
		parcel.writeLong(pkEndTime)
		parcel.writeLong(punishEndTime)
		parcel.writeLong(pkStartTime)
		parcel.writeInt(pkIncome)
		parcel.writeInt(totalPkIncome)
		if (isWin == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeInt(isWin)
		}
		if (matchStartTime == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeLong(matchStartTime)
		}
		if (matchExpireTime == null) {
			parcel.writeInt(0)
		} else {
			parcel.writeInt(1)
			parcel.writeLong(matchExpireTime)
		}
	}
}

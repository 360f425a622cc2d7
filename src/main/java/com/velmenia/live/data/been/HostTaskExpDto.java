/*
 * Holds a host's task experience state as four ints (current experience, current level, experience
 * needed for the next level, gold granted for the task) and carries it across Android Parcels.
 * writeToParcel writes the four values in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order.
 */
package com.velmenia.live.data.been;

import android.os.Parcel;
import android.os.Parcelable;

public class HostTaskExpDto implements Parcelable {

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. Reordering either side
	 * without the other would shift values; for example, curLevel would receive curExp. It is the
	 * class's only constructor, so a new instance needs a Parcel.
	 */
	public HostTaskExpDto(Parcel in) {
		this.curExp = in.readInt();
		this.curLevel = in.readInt();
		this.nextLevelExp = in.readInt();
		this.grantGold = in.readInt();
	}

	/**
	 * The Android framework uses this to rebuild instances and arrays when unparcelling. newArray
	 * only allocates the array and leaves each slot null.
	 */
	public static final Creator<HostTaskExpDto> CREATOR = new Creator<HostTaskExpDto>() {
		public HostTaskExpDto createFromParcel(Parcel in) {
			return new HostTaskExpDto(in);
		}

		public HostTaskExpDto[] newArray(int size) {
			return new HostTaskExpDto[size];
		}
	};

	public int getCurExp() {
		return curExp;
	}

	public int getCurLevel() {
		return curLevel;
	}

	public int getGrantGold() {
		return grantGold;
	}

	public int getNextLevelExp() {
		return nextLevelExp;
	}

	public void setCurExp(int curExp) {
		this.curExp = curExp;
	}

	public void setCurLevel(int curLevel) {
		this.curLevel = curLevel;
	}

	public void setGrantGold(int grantGold) {
		this.grantGold = grantGold;
	}

	public void setNextLevelExp(int nextLevelExp) {
		this.nextLevelExp = nextLevelExp;
	}

	@Override
	public String toString() {
		return "HostTaskExpDto{" +
				"curExp=" + curExp +
				", curLevel=" + curLevel +
				", nextLevelExp=" + nextLevelExp +
				", grantGold=" + grantGold +
				'}';
	}

	/**
	 *当前经验值
	 */
	public int curExp;

	/**
	 *当前等级
	 */
	public int curLevel;

	/**
	 *到达下一等级的经验值
	 */
	public int nextLevelExp;
	/**
	 * 完成该任务获得的金币
	 */
	public int grantGold;

	/**
	 * Writes the four ints in the order the Parcel constructor reads them. flags goes unused
	 * because no nested Parcelables are written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.curExp);
		dest.writeInt(this.curLevel);
		dest.writeInt(this.nextLevelExp);
		dest.writeInt(this.grantGold);
	}

	/**
	 * Returns 0 because no file descriptors or other special objects are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
}

/*
 * Wraps a single roomInfo string with a getter and a setter.
 */
package com.velmenia.live.data.been;

public class PushRoomBean {

	public String roomInfo;

	public String getRoomInfo() {
		return roomInfo;
	}

	public void setRoomInfo(String roomInfo) {
		this.roomInfo = roomInfo;
	}
}

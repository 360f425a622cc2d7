/*
 * Defines a RongIM message content registered under the tag "app:invitation" that carries a room's
 * id, number, owner id, name and cover image, plus a user string. encode and the byte[]
 * constructor exchange these as a UTF-8 JSON object keyed by the field names. The Parcel path
 * writes and reads the three ints first, then the three strings, and both sides must keep that
 * order.
 */
package com.velmenia.live.business.letter.custom;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import app.live.AppLogger;

import org.json.JSONException;
import org.json.JSONObject;

@MessageTag(value = "app:invitation", flag = 3)
public class LiveLinkMessage extends MessageContent {

    public int roomId; // 房间
    public int roomNo; // 房间号
    public int roomOwnerId; // 房主ID
    public String roomName; //房间名称
    public String roomImage; // 房间封面
    public String user;//用户信息

    /**
     * Each field is set only when its key is present, so a missing int stays 0 and a missing
     * string stays null. optInt also converts numeric strings, so {"roomNo":"123"} sets roomNo to
     * 123. A value that cannot be converted becomes 0. A parse error is logged, leaving the fields
     * at their defaults.
     */
    public LiveLinkMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("roomId")) {
                setRoomId(jsonObj.optInt("roomId"));
            }
            if (jsonObj.has("roomNo")) {
                setRoomNo(jsonObj.optInt("roomNo"));
            }
            if (jsonObj.has("roomOwnerId")) {
                setRoomOwnerId(jsonObj.optInt("roomOwnerId"));
            }
            if (jsonObj.has("roomName")) {
                setRoomName(jsonObj.optString("roomName"));
            }
            if (jsonObj.has("roomImage")) {
                setRoomImage(jsonObj.optString("roomImage"));
            }
            if (jsonObj.has("user")) {
                setUserString(jsonObj.optString("user"));
            }
        } catch (JSONException e) {
            AppLogger.error(e.getMessage());
        }
    }

    public LiveLinkMessage(int roomId, int roomNo, int roomOwnerId, String roomName, String roomImage, String user) {
        this.roomId = roomId;
        this.roomNo = roomNo;
        this.roomOwnerId = roomOwnerId;
        this.roomName = roomName;
        this.roomImage = roomImage;
        this.user = user;
    }

    @Override
    public byte[] encode() {
        // The three ints are always written, so a decoded message has 0 where the sender had 0.
        // Null strings are dropped from the JSON and decode back to null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("roomId", getRoomId());
            jsonObj.put("roomNo", getRoomNo());
            jsonObj.put("roomOwnerId", getRoomOwnerId());
            jsonObj.put("roomName", getRoomName());
            jsonObj.put("roomImage", getRoomImage());
            jsonObj.put("user", getUserString());
        } catch (JSONException e) {
            AppLogger.logError("JSONException", e.getMessage());
        }
        try {
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only if the UTF-8 conversion throws.
        return null;
    }

    public int getRoomId() {
        return roomId;
    }

    public String getRoomImage() {
        return roomImage;
    }

    public String getRoomName() {
        return roomName;
    }

    public int getRoomNo() {
        return roomNo;
    }

    public int getRoomOwnerId() {
        return roomOwnerId;
    }

    /**
     * Returns the same field as getUserString.
     */
    public String getUser() {
        return user;
    }

    public String getUserString() {
        return user;
    }

    public void setRoomId(int roomId) {
        this.roomId = roomId;
    }

    public void setRoomImage(String roomImage) {
        this.roomImage = roomImage;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setRoomNo(int roomNo) {
        this.roomNo = roomNo;
    }

    public void setRoomOwnerId(int roomOwnerId) {
        this.roomOwnerId = roomOwnerId;
    }

    public void setUserString(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "LiveLinkMessage{" +
                "roomId='" + roomId + '\'' +
                "roomNo='" + roomNo + '\'' +
                "roomOwnerId='" + roomOwnerId + '\'' +
                "roomName='" + roomName + '\'' +
                "roomImage='" + roomImage + '\'' +
                ", user='" + user + '\'' +
                '}';
    }

    /**
     * Reads three ints and then three strings, in exactly the order writeToParcel writes them; any
     * change must be made on both sides.
     */
    public LiveLinkMessage(Parcel in) {
        roomId = in.readInt();
        roomNo = in.readInt();
        roomOwnerId = in.readInt();
        roomName = in.readString();
        roomImage = in.readString();
        user = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeInt(roomId);
        dest.writeInt(roomNo);
        dest.writeInt(roomOwnerId);
        dest.writeString(roomName);
        dest.writeString(roomImage);
        dest.writeString(user);
    }

    /**
     * Android uses this to rebuild messages from a Parcel.
     */
    public static final Parcelable.Creator<LiveLinkMessage> CREATOR = new Parcelable.Creator<LiveLinkMessage>() {
        @Override
        public LiveLinkMessage createFromParcel(Parcel in) {
            return new LiveLinkMessage(in);
        }

        @Override
        public LiveLinkMessage[] newArray(int size) {
            return new LiveLinkMessage[size];
        }
    };
}

/*
 * Defines a RongIM message content registered under the tag "app:convert" that carries a room id,
 * a room number and a user string. encode and the byte[] constructor exchange these as a UTF-8
 * JSON object keyed by the field names. The Parcel path moves roomId, roomNo and user in that
 * fixed order.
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

@MessageTag(value = "app:convert", flag = 3)
public class PrivateApplyMessage extends MessageContent {

    public int roomId; // 房间
    public int roomNo;//房间号
    public String user;//用户信息

    /**
     * Keys absent from the JSON leave roomId and roomNo at 0 and user at null. optInt turns a
     * numeric string such as "42" into 42 and an unconvertible value into 0. A parse error is
     * logged, leaving the defaults in place.
     */
    public PrivateApplyMessage(byte[] data) {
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
            if (jsonObj.has("user")) {
                setUserString(jsonObj.optString("user"));
            }
        } catch (JSONException e) {
            AppLogger.error(e.getMessage());
        }
    }

    public PrivateApplyMessage(int roomId, int roomNo, String user) {
        this.roomId = roomId;
        this.roomNo = roomNo;
        this.user = user;
    }

    @Override
    public byte[] encode() {
        // Both ints are always written; a null user is dropped by org.json and decodes back to
        // null.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("roomId", getRoomId());
            jsonObj.put("roomNo", getRoomNo());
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

    public int getRoomNo() {
        return roomNo;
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

    public void setRoomNo(int roomNo) {
        this.roomNo = roomNo;
    }

    public void setUserString(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "LiveLinkMessage{" +
                "roomId='" + roomId + '\'' +
                "roomNo='" + roomNo + '\'' +
                ", user='" + user + '\'' +
                '}';
    }

    /**
     * Reads two ints and then one string, matching the order in writeToParcel.
     */
    public PrivateApplyMessage(Parcel in) {
        roomId = in.readInt();
        roomNo = in.readInt();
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
        dest.writeString(user);
    }

    /**
     * Android uses this to rebuild messages from a Parcel.
     */
    public static final Parcelable.Creator<PrivateApplyMessage> CREATOR = new Parcelable.Creator<PrivateApplyMessage>() {
        @Override
        public PrivateApplyMessage createFromParcel(Parcel in) {
            return new PrivateApplyMessage(in);
        }

        @Override
        public PrivateApplyMessage[] newArray(int size) {
            return new PrivateApplyMessage[size];
        }
    };
}

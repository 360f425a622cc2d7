/*
 * Defines a RongIM message content registered under the tag "app:custom" that carries two strings,
 * content and user. encode writes them as a UTF-8 JSON object under those same keys, and the
 * byte[] constructor reads them back. The Parcel constructor and writeToParcel move the same two
 * fields in the fixed order content, then user.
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

@MessageTag(value = "app:custom", flag = 3)
public class CustomizeMessage extends MessageContent {

    public String content;//内容
    public String user;//用户信息

    /**
     * Decodes bytes produced by encode. A key absent from the JSON leaves its field null, and a
     * parse error is logged, leaving both fields null.
     */
    public CustomizeMessage(byte[] data) {
        String jsonStr = null;
        try {
            jsonStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            if (jsonObj.has("content")) {
                setContent(jsonObj.optString("content"));
            }
            if (jsonObj.has("user")) {
                setUserString(jsonObj.optString("user"));
            }
        } catch (JSONException e) {
            AppLogger.error(e.getMessage());
        }
    }

    public CustomizeMessage(String content, String user) {
        this.content = content;
        this.user = user;
    }

    @Override
    public byte[] encode() {
        // org.json drops a key whose value is null, so a null field is left out of the output and
        // comes back as null when decoded.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("content", getContent());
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

    public String getContent() {
        return content;
    }


    public String getUserString() {
        return user;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUserString(String user) {
        this.user = user;
    }

    @Override
    public String toString() {
        return "CustomizeMessage{" +
                "content='" + content + '\'' +
                ", user='" + user + '\'' +
                '}';
    }

    /**
     * Must read in the same order writeToParcel writes: content, then user.
     */
    public CustomizeMessage(Parcel in) {
        content = in.readString();
        user = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(content);
        dest.writeString(user);
    }

    /**
     * Android uses this to rebuild messages from a Parcel.
     */
    public static final Parcelable.Creator<CustomizeMessage> CREATOR = new Parcelable.Creator<CustomizeMessage>() {

        @Override
        public CustomizeMessage createFromParcel(Parcel in) {
            return new CustomizeMessage(in);
        }

        @Override
        public CustomizeMessage[] newArray(int size) {
            return new CustomizeMessage[size];
        }
    };
}

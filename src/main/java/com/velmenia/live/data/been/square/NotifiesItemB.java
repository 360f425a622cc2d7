/*
 * Serializable record for one notification entry. It holds ids, a creation time, title, body and a
 * body_json string, push and display types, an action and URLs, a target user id, and four
 * m-prefixed fields for a uid, subscriber, channel and call type. Every field is public and also
 * has a getter and setter that only read or assign it, so no validation or conversion happens
 * here. isWebSocket starts false and changes only through setWebSocket or direct assignment.
 */
package com.velmenia.live.data.been.square;

import java.io.Serializable;

public class NotifiesItemB implements Serializable{
    public String id;
    /**
     * Stored as an int, so it cannot hold values above 2147483647.
     */
    public int created_at;
    public int user_id;
    public String sid;
    public String title;
    public String body;
    public String body_json;
    public String push_type;
    public String model;
    public String action;
    public String client_url;
    public String icon_url;
    public int show_type;
    public String messageType;
    public String image_url;

    /**
     * Target user id kept as a String, unlike user_id, which is an int.
     */
    public String toUserId;

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    /**
     * Defaults to false for each instance built with the implicit constructor.
     */
    public boolean isWebSocket = false;

    /**
     * For a boolean field the accessors are isWebSocket() and setWebSocket, so tools that map by
     * bean property name see a property called webSocket.
     */
    public boolean isWebSocket() {
        return isWebSocket;
    }

    public void setWebSocket(boolean webSocket) {
        isWebSocket = webSocket;
    }

    public String getAction() {
        return action;
    }

    public String getBody() {
        return body;
    }

    public String getBody_json() {
        return body_json;
    }

    public String getClient_url() {
        return client_url;
    }

    public int getCreated_at() {
        return created_at;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public String getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getModel() {
        return model;
    }

    public String getPush_type() {
        return push_type;
    }

    public int getShow_type() {
        return show_type;
    }

    public String getSid() {
        return sid;
    }

    public String getTitle() {
        return title;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBody_json(String body_json) {
        this.body_json = body_json;
    }

    public void setClient_url(String client_url) {
        this.client_url = client_url;
    }

    public void setCreated_at(int created_at) {
        this.created_at = created_at;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setPush_type(String push_type) {
        this.push_type = push_type;
    }

    public void setShow_type(int show_type) {
        this.show_type = show_type;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    /**
     * The accessors below keep the m prefix in their names (getmMyUid, setmMyUid). Bean-property
     * lookups therefore see properties named mMyUid, mSubscriber, mChannel and mCallType, not
     * myUid and the like.
     */
    public String mMyUid;
    public String mSubscriber;
    public String mChannel;
    public int mCallType;
    public String getmMyUid() {
        return mMyUid;
    }

    public void setmMyUid(String mMyUid) {
        this.mMyUid = mMyUid;
    }

    public String getmSubscriber() {
        return mSubscriber;
    }

    public void setmSubscriber(String mSubscriber) {
        this.mSubscriber = mSubscriber;
    }

    public String getmChannel() {
        return mChannel;
    }

    public void setmChannel(String mChannel) {
        this.mChannel = mChannel;
    }

    public int getmCallType() {
        return mCallType;
    }

    public void setmCallType(int mCallType) {
        this.mCallType = mCallType;
    }



    /**
     * Includes most fields but leaves out show_type, messageType, image_url, toUserId and
     * isWebSocket. id is printed without quotes, while mCallType, though an int, is printed inside
     * quotes like the strings.
     */
    @Override
    public String toString() {
        return "NotifiesItemB{" +
                "id=" + id +
                ", created_at=" + created_at +
                ", user_id=" + user_id +
                ", sid='" + sid + '\'' +
                ", title='" + title + '\'' +
                ", body='" + body + '\'' +
                ", body_json='" + body_json + '\'' +
                ", push_type='" + push_type + '\'' +
                ", model='" + model + '\'' +
                ", action='" + action + '\'' +
                ", client_url='" + client_url + '\'' +
                ", icon_url='" + icon_url + '\'' +

                ", mMyUid='" + mMyUid + '\'' +
                ", mSubscriber='" + mSubscriber + '\'' +
                ", mChannel='" + mChannel + '\'' +
                ", mCallType='" + mCallType + '\'' +
                '}';
    }
}

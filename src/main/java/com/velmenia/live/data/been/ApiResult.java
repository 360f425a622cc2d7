/*
 * Generic Gson envelope around a server reply, whose errcode and msg also accept the JSON keys
 * code and message.
 */
package com.velmenia.live.data.been;

import com.google.gson.annotations.SerializedName;

public class ApiResult<T> {

    @SerializedName(alternate = "code", value = "errcode")
    public int errcode;

    @SerializedName(alternate = "message", value = "msg")
    public String msg;

    public long serverTime;

    public T data;

}

/*
 * Null-tolerant helpers that turn a JSON string into an org.json JSONObject.
 */
package app.live

import org.json.JSONException
import org.json.JSONObject

fun parseObject(json: String?): JSONObject? {
    return parseObjectOrNull(json)
}

/**
 * Null, empty or malformed input yields null; a JSONException is printed, not thrown.
 */
fun parseObjectOrNull(json: String?): JSONObject? {
    try {
        if (!json.isNullOrEmpty()) {
            return JSONObject(json)
        }
    } catch (e: JSONException) {
        e.printStackTrace()
    }
    return null
}

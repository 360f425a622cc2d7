package app.live

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Reads JSON arrays stored as strings (for example the cached sign-in or VIP lists) back into
 * lists.
 */
object JsonListParser {
    private val gson = Gson()

    /**
     * A JSON array of cls objects as a list; null for a null or empty string and for text that is
     * not such an array.
     */
    @JvmStatic
    fun <T> parseList(json: String?, cls: Class<T>): List<T>? {
        if (json.isNullOrEmpty()) return null
        return try {
            gson.fromJson<List<T>>(json, TypeToken.getParameterized(List::class.java, cls).type)
        } catch (e: Exception) {
            null
        }
    }
}

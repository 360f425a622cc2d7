/*
 * Maps numeric show and gift type codes to resource names and builds JSON URLs on
 * Injection.pictureDomain. Codes 7 to 12 get distinct show_ and gift_ names, while 31 to 36 share
 * the same vip_ names in both tables. Any other code gives an empty name and an empty URL.
 */
package app.live

import com.velmenia.live.core.utils.Injection

object ResourceUrlProvider {

    fun showResourceUrl(type: Int): String {
        val name = showResourceName(type)
        // The empty check keeps unknown codes from producing a bare domain URL.
        if (name.isEmpty()) {
            return ""
        }
        // For example, type 8 gives pictureDomain + "show_horse.json".
        return Injection.pictureDomain + name + ".json"
    }


    fun giftResourceUrl(type: Int): String {
        val name = giftResourceName(type)
        if (name.isEmpty()) {
            return ""
        }
        return Injection.pictureDomain + name + ".json"
    }

    fun showResourceName(type: Int): String {
        return when(type) {
            7 -> "show_sheep"
            8 -> "show_horse"
            9 -> "show_cartoonmoto"
            10 -> "show_mache"
            11 -> "show_phoniex"
            12 -> "show_pixiu"

            31 -> "vip_warrior"
            32 -> "vip_knight"
            33 -> "vip_earl"
            34 -> "vip_marquis"
            35 -> "vip_duke"
            36 -> "vip_king"
            else -> ""
        }
    }

    fun giftResourceName(type: Int): String {
        return when(type) {
            7 -> "gift_sheep"
            8 -> "gift_horse"
            9 -> "gift_cartoonmoto"
            10 -> "gift_mache"
            11 -> "gift_phoniex"
            12 -> "gift_pixiu"

            31 -> "vip_warrior"
            32 -> "vip_knight"
            33 -> "vip_earl"
            34 -> "vip_marquis"
            35 -> "vip_duke"
            36 -> "vip_king"
            else -> ""
        }
    }
}

package app.live

import java.util.Locale

/**
 * The app's current locale. Its language is the locale's language and country joined by "_",
 * such as "ar_SA".
 */
class LocaleManager {
    companion object {
        @JvmStatic
        fun getLocale(): Locale = Locale.getDefault()

        @JvmStatic
        fun getLanguage(): String = getLocale().toString()
    }
}

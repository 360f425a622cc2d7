/*
 * Masks sensitive words in user text, using a word list chosen by the app language. The filter is
 * built once, on the first non-empty filterText call. It reads a downloaded list if one exists on
 * disk and otherwise the copy bundled in the app's assets. Because the filter is lazy, the
 * language set at that first call decides the list for the rest of the process.
 */
package com.velmenia.live.business.live.utils.sensitive

import app.live.LocaleManager
import com.velmenia.live.business.sensitive.DownloadHelper
import com.velmenia.live.core.utils.getAppContext
import com.velmenia.live.core.utils.logDebug
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.nio.charset.StandardCharsets

object SensitiveFilterHelper {

    // Prefers the downloaded word list, falls back to the bundled asset
    private val sensitiveFilter by lazy {
        val filterResource = resourcePath

        // The downloaded list sits under DownloadHelper's directory at the same relative path as
        // the asset.
        val filterResourceLocal = File("${DownloadHelper.defaultSensitiveParentDirectory.absolutePath}/$filterResource")

        logDebug("SensitiveFilterHelper initial [${filterResourceLocal.exists()}] ${filterResourceLocal.absolutePath}")

        val ins: InputStream = if (filterResourceLocal.exists()) {
            FileInputStream(filterResourceLocal)
        } else {
            getAppContext().assets.open(filterResource)
        }

        SensitiveFilter(BufferedReader(InputStreamReader(ins, StandardCharsets.UTF_8)))
    }

    fun filterText(text: String?): String? {
        text?.let {
            // Null or empty text is returned unchanged without building the filter.
            if (it.isNotEmpty()) {
                return sensitiveFilter.filter(it, '*')
            }
        }
        return text
    }

    private val resourcePath: String
        get() {

            // Only "in", "tr" and "ar" have their own lists. Every other language uses the English
            // list.
            val filterResource = when (LocaleManager.getLanguage()) {
                "in" -> {
                    "sensi/sensi_words_in.txt"
                }
                "tr" -> {
                    "sensi/sensi_words_tr.txt"
                }
                "ar" -> {
                    "sensi/sensi_words_ar.txt"
                }
                else -> {
                    "sensi/sensi_words_en.txt"
                }
            }

            logDebug("SensitiveFilterHelper filterResource $filterResource")

            return filterResource
        }
}

package app.live

import com.velmenia.live.core.utils.decryptSignature
import com.velmenia.live.core.utils.fromJson2
import com.velmenia.live.core.utils.logDebug
import com.velmenia.live.data.been.live.multiaudio.EncryptedInfo

/**
 * localId is computed once, when this object is first touched; a signature that does not decrypt
 * gives an empty id (the RTM client then runs without one) rather than failing the first access.
 */
object AgoraLocalIdProvider {

    val localId: String = createLocalId()

    fun createLocalId(): String {
        // 解密本地ID

        val userPrefs = SharedPrefsUtil.getInstance()
        // Only the exact dev and test base URLs, trailing slash included, select the test payload.
        // Any other value, including an unknown URL, falls back to production.
        val urlEnv = when (userPrefs.unicoBaseUrl) {
            "http://dev.streaming.example/" -> 1
            "http://test.streaming.example/" -> 1
            else -> 0
        }

        val testJson = """{
      "aseSignature": "8M8grEFXiuPUv1WWm9_EwqMfUc8NP8FecnWZXnyQNNX15fl5CKS2CN9UJOHJvXOA",
      "rsaSignature": "EU8Hd+kDhN4TJS9r7GYuDdCw9VBMjWeqYpAmaD7hroQgmRd1/Z9FlzlrLQD3nMechKg2z6Wb3rZX4wf4Ef1X1w=="
    }"""

        val prodJson = """{
      "aseSignature": "ximsfj4OydvAnZyhGYBoKm3QnIUwB_hi_sJOT-pDPF9Qc6RkwKD9MxvIJ4tsaXuU",
      "rsaSignature": "NXLlV943o4KxiJGBIO43ezDNjE1FOh8meTtRTxchLNqB36co3stX2qBgQ3dQBHskGtnv3JDdjL93DDNKsB04qQ=="
    }"""

        val sign = fromJson2(if (urlEnv == 0) {
            prodJson
        } else {
            testJson
        }, EncryptedInfo::class.java)!!

        // Both signature fields must be present, or the !! assertions throw.
        val ls: String = decryptSignature(sign.aseSignature!!, sign.rsaSignature!!) ?: ""
        logDebug("agora localId loaded")
        return ls
    }
}

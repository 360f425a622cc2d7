/*
 * Reads and writes the JSON envelope used for encrypted messages. The envelope's method is
 * "encrypted" and it carries an rsaSignature and an aseSignature. decrypt parses the envelope and
 * passes both fields to decryptSignature, and buildEncryptedMessage builds the matching
 * TIMMessageBean.
 */
package app.live

import com.velmenia.live.core.utils.Injection
import com.velmenia.live.core.utils.decryptSignature
import com.velmenia.live.data.been.TIMMessageBean

object EncryptedMessageCodec {

    /**
     * Returns null in these cases: null input, a missing or different method, a missing signature
     * field, or any exception during parsing. An exception is only printed.
     */
    fun decrypt(encrypted: String?): String? {
        if (null == encrypted) {
            return null
        }
        try {
            val jsonParser = Injection.jsonParser
            val element = jsonParser.parse(encrypted)
            val info = element.asJsonObject
            if (!info.has("method")) {
                return null
            }
            return when (info.get("method").asString) {
                "encrypted" -> {
                    if (info.has("rsaSignature") && info.has("aseSignature")) {
                        val rsaSignature = info.get("rsaSignature").asString
                        val aseSignature = info.get("aseSignature").asString
                        decryptSignature(aseSignature, rsaSignature)
                    } else null
                }
                else -> null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns null unless both parts are present. A message is never built with only one
     * signature.
     */
    fun buildEncryptedMessage(ase: String?, rsa: String?): TIMMessageBean? {
        return if (null != ase && null != rsa) {
            TIMMessageBean(
                method = "encrypted",
                rsaSignature = rsa,
                aseSignature = ase
            )
        } else null
    }

}

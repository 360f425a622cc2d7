package app.live

import com.velmenia.live.core.utils.decryptSignature
import com.velmenia.live.core.utils.fromJson2
import com.velmenia.live.data.been.account.AccountBean
import com.velmenia.live.data.been.account.AccountConfigBean

/**
 * Maps account data between the server's form and the app's: the encrypted account config sent at
 * start-up becomes the AccountConfigBean that AppConfig stores, and a typed phone number becomes
 * the digits the SMS code requests send.
 */
object AccountMapper {

    /**
     * Decrypts bean with the app's decryptSignature and reads the JSON as an AccountConfigBean.
     * Null when a signature is missing, the decryption fails or the JSON does not parse.
     */
    @JvmStatic
    fun map(bean: AccountBean): AccountConfigBean? {
        val aseSignature = bean.aseSignature ?: return null
        val rsaSignature = bean.rsaSignature ?: return null
        val json = decryptSignature(aseSignature, rsaSignature) ?: return null
        return fromJson2(json, AccountConfigBean::class.java)
    }

    /**
     * Keeps only the digits of phone, dropping spaces, dashes and brackets typed with it.
     */
    @JvmStatic
    fun formatPhone(phone: String): String = phone.filter { it in '0'..'9' }
}

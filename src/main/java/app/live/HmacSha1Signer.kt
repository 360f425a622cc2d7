/*
 * Signs data for the UFile SDK with HMAC-SHA1 over the key and data, then returns the digest
 * Base64-encoded.
 */
package app.live

import android.util.Base64

import cn.ucloud.ufile.auth.sign.Signer
import cn.ucloud.ufile.auth.sign.UfileSignatureException

internal class HmacSha1Signer : Signer {

    @Throws(UfileSignatureException::class)
    override fun signature(key: String, data: String): String {
        val signature = try {
            HmacSha1Util.hmacSha1Utf8(key, data)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure in the HMAC helper is rethrown as UfileSignatureException, so callers
            // handle a single exception type.
            throw UfileSignatureException(e)
        }
        // A null or zero-length digest counts as failure, so an empty signature is never encoded.
        if (null == signature || signature.isEmpty()) {
            throw UfileSignatureException("Encrypt Hmac-SHA1 failed!")
        }
        // Base64.NO_WRAP keeps the signature on one line with no trailing newline.
        return Base64.encodeToString(signature, Base64.NO_WRAP)
    }


}

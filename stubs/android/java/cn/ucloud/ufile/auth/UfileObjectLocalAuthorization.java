// Stand-in for the UFile SDK's UfileObjectLocalAuthorization (cn.ucloud.ufile 2.6.x): signs object
// requests locally with the key pair and the given Signer. authorization() gives the request's
// "UCloud publicKey:signature" header value.
package cn.ucloud.ufile.auth;

import cn.ucloud.ufile.auth.sign.Signer;
import cn.ucloud.ufile.auth.sign.UfileSignatureException;

public final class UfileObjectLocalAuthorization extends ObjectAuthorization {
    private final String privateKey;
    private final Signer signer;

    public UfileObjectLocalAuthorization(String publicKey, String privateKey) {
        this(publicKey, privateKey, null);
    }

    public UfileObjectLocalAuthorization(String publicKey, String privateKey, Signer signer) {
        super(publicKey);
        this.privateKey = privateKey;
        this.signer = signer;
    }

    /** The Authorization value for the request's string to sign; empty without a Signer. */
    public String authorization(String stringToSign) throws UfileSignatureException {
        if (signer == null) {
            return "";
        }
        return "UCloud " + publicKey + ":" + signer.signature(privateKey, stringToSign);
    }
}

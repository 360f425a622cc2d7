// Stand-in for the UFile SDK's UfileSignatureException (cn.ucloud.ufile 2.6.x): signing failed.
package cn.ucloud.ufile.auth.sign;

import cn.ucloud.ufile.exception.UfileClientException;

public class UfileSignatureException extends UfileClientException {
    public UfileSignatureException(String message) {
        super(message);
    }

    public UfileSignatureException(String message, Throwable cause) {
        super(message, cause);
    }

    public UfileSignatureException(Throwable cause) {
        super(cause);
    }
}

// Stand-in for the UFile SDK's UfileClientException (cn.ucloud.ufile 2.6.x): a client-side failure.
package cn.ucloud.ufile.exception;

public class UfileClientException extends Exception {
    public UfileClientException(String message) {
        super(message);
    }

    public UfileClientException(String message, Throwable cause) {
        super(message, cause);
    }

    public UfileClientException(Throwable cause) {
        super(cause);
    }
}

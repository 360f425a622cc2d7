// Stand-in for the UFile SDK's ApiError (cn.ucloud.ufile 2.6.x): why a request failed.
package cn.ucloud.ufile.api;

public class ApiError {
    public enum ErrorType {
        ERROR_NORMAL_ERROR, ERROR_NETWORK_ERROR, ERROR_SERVER_ERROR, ERROR_RESPONSE_IS_NULL,
        ERROR_RESPONSE_SPARSE_FAILED, ERROR_PARAMS_ILLEGAL
    }

    private ErrorType type;
    private String message;
    private Throwable throwable;
    private int responseCode = -1;

    public ApiError(ErrorType type) {
        this.type = type;
    }

    public ApiError(ErrorType type, String message) {
        this.type = type;
        this.message = message;
    }

    public ApiError(ErrorType type, Throwable throwable) {
        this.type = type;
        this.throwable = throwable;
        this.message = throwable == null ? null : throwable.getMessage();
    }

    public ApiError(ErrorType type, String message, Throwable throwable) {
        this.type = type;
        this.message = message;
        this.throwable = throwable;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public ErrorType getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    @Override
    public String toString() {
        return "ApiError{type=" + type + ", message='" + message + "', responseCode=" + responseCode + "}";
    }
}

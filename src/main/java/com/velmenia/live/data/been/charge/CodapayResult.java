package com.velmenia.live.data.been.charge;

/**
 * The result the payment web page hands to the app when a Codapay payment ends: code 0 is paid,
 * and message is the text to show.
 */
public class CodapayResult {
    public int code;
    public String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

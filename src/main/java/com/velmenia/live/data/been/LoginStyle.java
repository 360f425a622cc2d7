/*
 * Bundles two int resource ids, imageRes and textRes, with a type string. The constructor takes
 * textRes before type.
 */
package com.velmenia.live.data.been;

public class LoginStyle {

    public int imageRes;
    public String type;
    public int textRes;

    public LoginStyle(int imageRes, int textRes, String type) {
        this.imageRes = imageRes;
        this.textRes = textRes;
        this.type = type;
    }
}

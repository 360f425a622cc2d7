// Stand-in for the dotc login library's com.dotc.loginlib.util.LoginException: a failed sign-in,
// with the service it went through.
package com.dotc.loginlib.util;

import com.dotc.loginlib.LoginType;

public class LoginException extends Exception {
    private final LoginType loginType;

    public LoginException(String message, LoginType loginType) {
        super(message);
        this.loginType = loginType;
    }

    public LoginException(String message, Throwable cause, LoginType loginType) {
        super(message, cause);
        this.loginType = loginType;
    }

    public LoginType getLoginType() {
        return loginType;
    }
}

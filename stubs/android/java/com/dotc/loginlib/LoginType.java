// Stand-in for the dotc login library's com.dotc.loginlib.LoginType: the sign-in services a login
// goes through.
package com.dotc.loginlib;

public enum LoginType {
    Facebook,
    Google
}

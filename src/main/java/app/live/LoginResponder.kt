package app.live

import com.dotc.loginlib.util.LoginException

/**
 * The screen a third-party sign-in reports to: the account it got, or the error (platform 1 is
 * Facebook, 2 is Google).
 */
interface LoginResponder {

    fun onLoginResult(user: LoginInfo)

    fun onLoginError(platform: Int, e: LoginException)

    /**
     * An account the screen still waits to log in with, if any.
     */
    val pendingLoginInfo: LoginInfo?
}

/*
 * Returns true when no auth token is stored or the user isn't logged in; a non-empty token that
 * differs from countryCode also clears isFirstOperate.
 */
package app.live

fun checkSession(countryCode: String): Boolean = checkCountrySession(countryCode)

fun checkCountrySession(countryCode: String): Boolean {
    if (AppConfig.getInstance().authToken != ""
            && AppConfig.getInstance().authToken != countryCode) {
        SharedPrefsUtil.getInstance().isFirstOperate = false
    }
    return AppConfig.getInstance().authToken == "" || !AppConfig.getInstance().isLogin
}

package app.live

fun checkSession(countryCode: String): Boolean = checkCountrySession(countryCode)

fun checkCountrySession(countryCode: String): Boolean {
    if (AppConfig.get().authToken != ""
            && AppConfig.get().authToken != countryCode) {
        UserPrefs.instance.firstOperate = false
    }
    // Returns true when there is no auth token or the user is not logged in.
    return AppConfig.get().authToken == "" || !AppConfig.get().isLogin
}

package app.live

/**
 * Decides whether the home screen may ask for an app rating (ScoreDialog): the app must be in
 * regular use and the running version must not have been rated yet.
 */
object StartupGate {

    /**
     * True when a user is signed in and the home screen has been opened more than once today
     * (SharedPrefsUtil.recordDailyCount counts the openings per date).
     */
    @JvmStatic
    fun isAppReady(): Boolean {
        val prefs = SharedPrefsUtil.getInstance()
        val today = DateConverter.format(DateConverter.now(), "yyyy-MM-dd")
        return AppConfig.getInstance().isLogin && prefs.getDailyCount(today) > 1
    }

    /**
     * True while no rating has been saved for the running version (ScoreDialog stores the version
     * code with the rating).
     */
    @JvmStatic
    fun isConfigReady(): Boolean {
        val context = AppContextProvider.getContext() ?: return false
        return SharedPrefsUtil.getInstance().scoreVersion != VersionUtils.getVersionCode(context)
    }
}

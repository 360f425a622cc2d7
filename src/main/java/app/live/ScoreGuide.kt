package app.live

/**
 * Decides whether the rating dialog may be offered: only while the user has not rated the
 * installed version (ScoreDialog saves the version code when a score is given).
 */
object ScoreGuide {
    @JvmStatic
    fun shouldShow(): Boolean {
        val versionCode = VersionUtils.getVersionCode(AppContextProvider.getContext())
        return SharedPrefsUtil.getInstance().scoreVersion != versionCode
    }
}

package app.live

/**
 * Addresses of the app's web pages: routes under the web base URL (SharedPrefsUtil.getWebUrl),
 * read each time so a changed base applies at once.
 */
object ApiConfig {

    /** Real-name certification page. */
    @JvmStatic
    val certificationUrl: String
        get() = SharedPrefsUtil.getInstance().webUrl + "#/certification"

    /** Coins withdrawal page. */
    @JvmStatic
    val withdrawUrl: String
        get() = SharedPrefsUtil.getInstance().webUrl + "#/withdraw"

    /** Financial level page. */
    @JvmStatic
    val financialLevelUrl: String
        get() = SharedPrefsUtil.getInstance().webUrl + "#/financialLevel"

    /** PK rules page. */
    @JvmStatic
    val pkTipUrl: String
        get() = SharedPrefsUtil.getInstance().webUrl + "#/pkRule"
}

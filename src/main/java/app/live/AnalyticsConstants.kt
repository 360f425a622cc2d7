package app.live

/**
 * Process-wide values that the analytics and payment reports read: where the current recharge was
 * started, the amount of the product being paid, the advertising id, and the install channel.
 */
object AnalyticsConstants {

    /**
     * Where the current recharge was started ("FROM_GIFT_NORMAL", "FROM_BUY_VIP", ...). Screens set
     * it just before they open a payment dialog; the purchase callback sends it to the server and
     * then puts it back to "FROM_DEFAULT".
     */
    @JvmField
    var rechargeSource: String = "FROM_DEFAULT"

    /**
     * Price of the product chosen on the product list, reported with the payment events.
     */
    @JvmField
    var payMoney: Float = 0f

    /**
     * Google advertising id, filled in once it has been read at start-up; empty until then.
     */
    @JvmField
    var gaid: String = ""

    /**
     * Package name of the store that installed the app, or "unknown" when there is none (a side
     * loaded or debug install) or no application context yet.
     */
    val CHANNEL: String
        get() {
            val context = AppContextProvider.getContext() ?: return "unknown"
            val installer = try {
                @Suppress("DEPRECATION")
                context.packageManager.getInstallerPackageName(context.packageName)
            } catch (e: IllegalArgumentException) {
                null
            }
            return installer?.takeIf { it.isNotEmpty() } ?: "unknown"
        }
}

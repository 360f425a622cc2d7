package app.live

import org.rekotlin.Action

/**
 * Asks for the popular page's banners (read from the stored "adv1" config); it is sent at app
 * launch and when the popular page loads.
 */
class PopularBannerRequestAction : Action

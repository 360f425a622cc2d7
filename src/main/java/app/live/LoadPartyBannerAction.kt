package app.live

import org.rekotlin.Action

/**
 * Asks for the party tab's banners.
 */
class LoadPartyBannerAction : Action

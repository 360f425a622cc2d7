package app.live

import org.meldevan.Action

/**
 * Asks for the party tab's banners.
 */
class LoadPartyBannerAction : Action

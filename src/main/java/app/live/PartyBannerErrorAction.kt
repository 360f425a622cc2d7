package app.live

import org.rekotlin.Action

/**
 * Loading the party tab's banners failed.
 */
class PartyBannerErrorAction : Action

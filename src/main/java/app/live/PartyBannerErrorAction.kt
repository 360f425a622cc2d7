package app.live

import org.meldevan.Action

/**
 * Loading the party tab's banners failed.
 */
class PartyBannerErrorAction : Action

package app.live

/** Posted when the member has hidden their social accounts from the profile. */
class SocialAccountHideEvent

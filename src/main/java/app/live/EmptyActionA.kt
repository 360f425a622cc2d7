package app.live

import org.meldevan.Action

/**
 * Action with no payload, so only its type can be matched.
 */
class EmptyActionA : Action

package app.live

/**
 * Open so message types can extend it. It adds nothing beyond MessageReceiver.
 */
open class ChatMessage : MessageReceiver

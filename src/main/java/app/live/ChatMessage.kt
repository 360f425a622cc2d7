package app.live

/**
 * Abstract so message types extend it and supply both callbacks. It adds nothing beyond
 * MessageReceiver.
 */
abstract class ChatMessage : MessageReceiver

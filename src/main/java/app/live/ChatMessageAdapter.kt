package app.live

import android.content.Context
import io.rong.imkit.widget.adapter.MessageListAdapter

/**
 * The message list of a private chat. Each row comes from the provider registered for its
 * message type (CustomizeMessageItemProvider, LiveLinkMessageItemProvider, ...).
 */
class ChatMessageAdapter(context: Context) : MessageListAdapter(context)

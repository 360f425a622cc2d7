/*
 * Extends the RongIM receive listener with a callback that takes a plain message string.
 */
package app.live

import io.rong.imlib.RongIMClient

interface MessageReceiver:RongIMClient.OnReceiveMessageListener {
	fun onMessage(message:String)
}

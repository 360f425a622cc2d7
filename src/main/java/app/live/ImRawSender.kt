package app.live

import com.velmenia.live.business.live.im.core.IMManager

/**
 * Hands the JSON text of one room message (a TIMMessageBean) to this process's room listeners, as
 * if it had just been received: MessageRouter turns it into the callback its method names.
 */
class ImRawSender private constructor() {

    companion object {
        @JvmStatic
        val instance: ImRawSender by lazy { ImRawSender() }
    }

    fun sendRaw(json: String) {
        MessageRouter.route(json, IMManager.dispatcher)
    }
}

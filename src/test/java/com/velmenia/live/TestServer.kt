package com.velmenia.live

import app.live.UrlFactory
import com.android.billingclient.api.PlayStore
import com.velmenia.live.business.letter.custom.PrivateApplyMessage
import com.velmenia.live.stubserver.StubServer
import io.agora.rtc.InProcessRtcEngine
import io.agora.rtm.RtmChannel
import io.agora.rtm.RtmClient
import io.rong.imlib.RongIMClient
import java.net.URI

/**
 * One stand-in server for the whole test run, on the loopback port that the build reserved and
 * handed in through the one setting UrlFactory reads (the app reads it as it starts, before any
 * test runs); without that setting, on a free port. The room messages the server sends reach the
 * app as channel messages of the in-process RTM stand-in, from member "0"; it verifies the purchases
 * the app reports with the in-process Play Store stand-in; its private messages reach the in-process
 * IM stand-in; the RTC stand-in learns each channel's broadcasters, and each change of them, from it.
 */
object TestServer {
    val server: StubServer by lazy {
        val url = System.getProperty(UrlFactory.SERVER_URL_PROPERTY)
        if (url.isNullOrEmpty()) {
            StubServer.start(0).also { System.setProperty(UrlFactory.SERVER_URL_PROPERTY, it.baseUrl()) }
        } else {
            StubServer.start(URI(url).port)
        }.also { bridgeIm(it); bridgePrivate(it); it.setStore(PlayStore::purchase); InProcessRtcEngine.setBroadcasters(it::broadcasters)
            it.setBroadcastersSink(InProcessRtcEngine::broadcastersChanged) }
    }

    /** The backend's private messages reach the IM stand-in as its server side sends them, decoded by their type's tag. */
    private fun bridgePrivate(server: StubServer) {
        server.setPrivateSink { from, to, objectName, content ->
            val message = when (objectName) {
                "app:convert" -> PrivateApplyMessage(content.toByteArray())
                else -> null
            }
            message?.let { RongIMClient.getInstance().deliverFromServer("$from", "$to", it) }
        }
    }

    private fun bridgeIm(server: StubServer) {
        val client = RtmClient.createInstance(null, "", null)
        client.login(null, "0", null)
        val channels = mutableMapOf<String, RtmChannel>()
        server.setImSink { channel, message ->
            synchronized(channels) {
                channels.getOrPut(channel) { client.createChannel(channel, null).apply { join(null) } }
            }.sendMessage(client.createMessage().apply { text = message }, null)
        }
    }
}

package com.velmenia.live

import app.live.UrlFactory
import com.velmenia.live.stubserver.StubServer
import java.net.URI

/**
 * One stand-in server for the whole test run, on the loopback port that the build reserved and
 * handed in through the one setting UrlFactory reads (the app reads it as it starts, before any
 * test runs); without that setting, on a free port.
 */
object TestServer {
    val server: StubServer by lazy {
        val url = System.getProperty(UrlFactory.SERVER_URL_PROPERTY)
        if (url.isNullOrEmpty()) {
            StubServer.start(0).also { System.setProperty(UrlFactory.SERVER_URL_PROPERTY, it.baseUrl()) }
        } else {
            StubServer.start(URI(url).port)
        }
    }
}

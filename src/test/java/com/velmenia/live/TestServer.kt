package com.velmenia.live

import app.live.UrlFactory
import com.velmenia.live.stubserver.StubServer

/**
 * One stand-in server for the whole test run, on a free loopback port. The app reads its address
 * once, through the one setting UrlFactory reads, so every test shares it.
 */
object TestServer {
    val server: StubServer by lazy {
        StubServer.start(0).also { System.setProperty(UrlFactory.SERVER_URL_PROPERTY, it.baseUrl()) }
    }
}

/*
 * Carries a server error code and message as an IllegalStateException.
 */
package com.velmenia.live.core.api

data class ServerException(val code: Int, val msg: String) : IllegalStateException()

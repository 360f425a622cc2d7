/*
 * Holds optional content, a numeric id and three social network strings, all defaulting to null.
 */
package com.velmenia.live.data.been.account

data class SocialBean(
        val content: String? = null,
        val id: Int? = null,
        val facebook: String? = null,
        val google: String? = null,
        val whatsApp: String? = null)

/*
 * Groups per-user startup data: profile, reward check, last message, sign-in state and unread
 * count, each defaulting to null.
 */
package com.velmenia.live.data.been

import com.velmenia.live.data.been.letter.LastMessageBean

data class StartInitUser(
    val baseInfo: UserBean? = null,
    val checkIfRewarded: Int? = null,
    val lastMessage: LastMessageBean? = null,
    val signInfo: SignInfoBean? = null,
    val unReadDynamicMessageCount: Int? = null
)

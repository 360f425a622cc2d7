/*
 * Holds one full-screen message for the whole channel: a background, a corner icon and its
 * backdrop, text, and a jump target whose kind is an integer code.
 */
package com.velmenia.live.data.been.live.im

/**
 * Every property has a default, so a payload missing fields still builds; jumpType then becomes 0,
 * outside the documented codes.
 */
data class IMWholeChannelMessageDto(
        /**
         * 消息id，客户端用来判断重复
         */
        val msgId: String? = null,

        /**
         * 全屏时的背景图
         */
        val backgroundUrl: String? = null,

        /**
         * 左上角icon
         */
        val iconUrl: String? = null,

        /**
         * 左上角icon背景图
         */
        val iconBgUrl: String? = null,

        /**
         * 整屏消息内容
         */
        val content: String? = null,

        /**
         * 跳转类型：
         * 1：直播间
         * 2：公屏弹窗
         * 3：H5
         */
        val jumpType: Int = 0,

        /**
         * 跳转目的路径
         */
        val jumpUrl: String? = null
)

/*
 * One play entry with an icon and a jump; for jumpType 2, handleLocalPlayType matches jumpUrl
 * against these keywords.
 */
package com.velmenia.live.data.been.live.play

data class PlayInfo(
        val roomLivePlayId: Int,
        val iconUrl: String,
        val jumpUrl: String?,
        val jumpType: Int
) {
    companion object {
        const val TYPE_LINK_MIC = "linkMic" // 连麦
        const val TYPE_RECHARGE = "recharge" // 充值
        const val TYPE_CHARGE = "charge" // 打赏
        const val TYPE_VIP = "vip" // 购买vip
        const val TYPE_MALL = "mall" // 商城
        const val TYPE_HAPPY_WHEEL = "happyWheel" // 欢乐转盘
        const val TYPE_SMASH_EGG = "smashEgg" // 砸蛋游戏
        const val TYPE_TREASURE_BOX = "treasureBox" // 宝箱任务
        const val TYPE_CRAZY_CAR = "crazyCar" // 疯狂赛车
        /**
         * Prefix, not a whole keyword: seven characters followed by four underscore-separated
         * numbers.
         */
        const val TYPE_GO_ROOM = "goRoom:" // 跳转直播间
    }
}

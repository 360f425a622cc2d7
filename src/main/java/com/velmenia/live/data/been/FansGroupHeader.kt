/*
 * Fans group header data: id, image, name, member count and a fans list; every nullable field has
 * a default, so no arguments are needed.
 */
package com.velmenia.live.data.been

data class FansGroupHeader(
    var id: Int? = 0,
    //  头像
    var image: String? = "https://avatar.example/default.jpg",
    //  名称
    var name: String? = "张三",
    //  粉丝团人数
    var fansAccount: Int? = 100,
    var fans: List<String>? = listOf("https://avatar.example/default.jpg",
        "https://avatar.example/default.jpg",
        "https://avatar.example/default.jpg")
)

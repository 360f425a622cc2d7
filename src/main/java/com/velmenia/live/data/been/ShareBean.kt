/*
 * Holds the title, description, image and link for a share.
 */
package com.velmenia.live.data.been

/**
 * Each field defaults to an empty string but stays nullable, so readers must still handle null.
 */
data class ShareBean(
        val shareTitle: String? = "",    //	分享标题
        val shareDesc: String? = "",    //	分享的描述
        val shareImg: String? = "",    //	分享的icon
        val shareLink: String? = ""    // 分享链接

){

}

/*
 * Describes a streamer's profile and levels, deriving gender flags from the numeric gender code.
 */
package com.velmenia.live.data.been

data class StreamerInfo(
    val gender: Int?,
    val memberDescribe: String?,
    val memberId: Int,
    val memberLevel: Int,
    val nickName: String?,
    val profilePicture: String?,
    val vipLevel: Int,
    val headframeUrl : String?
){
    /**
     * A gender of 2 counts as female and 1 as male, so null or any other value makes both flags
     * false.
     */
    val isFemale : Boolean
        get() = gender != null && gender == 2
    val isMale : Boolean
        get() = gender != null && gender == 1
}

/*
 * Holds one page of a user list with its paging counters and entries, and ranks entries for
 * display. The companion's sort orders a caller's list in place by a fixed three-level ranking and
 * returns a view of its first entries; from builds an entry out of an IMUserInfo.
 */
package com.velmenia.live.data.been

import java.util.Collections

data class UserListBean(
        var number: Int = 0,
        var size: Int = 0,
        var totalElements: Int = 0,
        var content: List<ContentBean>? = null
){

    data class ContentBean(
            var roomId: Int = 0,
            var nickName: String? = null,
            var profilePicture: String? = null,
            var giveAmount: Int = 0,
            val id: Int = 0,
            var gender: Int= 0,
            var memberLevel: Int = 0,
            var financeLevel: Int? = 0,
            var identity: Int = 0,
            var isShutUp: Int = 0,
            var phone: String? = null,
            var headframeUrl: String? = null,
            var vipLevel: Int = 0,
            var age: Int = 0,
            var fbLevel: Int = 0,
            var fbName: String? = null) {

        companion object {

            /**
             * Ranks higher vipLevel first; on a tie, entries with a non-empty headframeUrl come
             * before those without, then higher memberLevel first. Example: vip 2 sorts ahead of
             * vip 1 whatever the frames; two vip-1 entries where only one has a frame put the
             * framed one first.
             */
            private val  SORT_MEMBER: Comparator<ContentBean> by lazy {
                Comparator<ContentBean> { bean, t1 ->
                    if (t1.vipLevel != bean.vipLevel){
                        t1.vipLevel.compareTo(bean.vipLevel)
                    }else {
                        val t1Frame = t1.headframeUrl?.isNotEmpty() == true
                        val beanFrame = bean.headframeUrl?.isNotEmpty() == true
                        if (t1Frame != beanFrame){
                            if (t1Frame) 1 else -1
                        }else {
                            t1.memberLevel.compareTo(bean.memberLevel)
                        }
                    }
                }
            }

            fun sort(content: List<ContentBean>, total: Int = 20): List<ContentBean>{
                // Sorts the passed list itself, so the caller's list must be mutable at runtime
                // and is left reordered.
                Collections.sort(content, SORT_MEMBER)
                // Caps the result length, e.g. 35 entries with total 20 give 20, while 12 entries
                // give all 12.
                val maxIndex = Math.min(total, content.size)
                return content.subList(0, maxIndex)
            }

            /**
             * Only these six fields are copied; every other field keeps its constructor default.
             */
            fun from(user: IMUserInfo): ContentBean = ContentBean(
                    id = user.id,
                    nickName = user.nickName,
                    profilePicture = user.profilePicture,
                    headframeUrl = user.headframeUrl,
                    vipLevel = user.vipLevel,
                    memberLevel = user.memberLevel
            )
        }


    }
}

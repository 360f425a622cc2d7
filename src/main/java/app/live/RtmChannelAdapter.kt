/*
 * Gives empty bodies to four RtmChannelListener callbacks: attribute updates, member-count
 * updates, joins and leaves. Subclasses then override only the ones they need.
 */
package app.live

import io.agora.rtm.RtmChannelAttribute
import io.agora.rtm.RtmChannelListener
import io.agora.rtm.RtmChannelMember

open class RtmChannelAdapter : RtmChannelListener {
    override fun onAttributesUpdated(attributes: List<RtmChannelAttribute>?) {
        // 属性更新
    }

    override fun onMemberCountUpdated(count: Int) {
        // 成员数量更新
    }

    override fun onMemberJoined(member: RtmChannelMember?) {
        // 成员加入
    }

    override fun onMemberLeft(member: RtmChannelMember?) {
        // 成员离开
    }
}

/*
 * Builds a TIMMessageBean by changing a wrapped bean in place. The constructor sets the channel,
 * and chained setters write the method, text, identity, gift and user into the bean's nested data.
 * build() runs a sensitive-word check and then returns that same bean. Setters that write nested
 * data do nothing when data is null.
 */
package com.velmenia.live.data.been

import com.velmenia.live.business.live.utils.sensitive.SensitiveFilterHelper
import com.velmenia.live.core.utils.logDebug

class IMMessageBuilder(@JvmField val data: TIMMessageBean, channel: String) {

    init {
        data.channel = channel
    }

    fun build(): TIMMessageBean {
        return data.apply { filterSensitiveContent(this) }
    }

    private fun filterSensitiveContent(bean: TIMMessageBean){
        // Only messages whose method is "sendMessage" are checked.
        if (bean.method == "sendMessage"){
            bean.data?.let { trans->
                val content = trans.content
                logDebug("filterSensitiveContent start $content")
                val result = SensitiveFilterHelper.filterText(content)
                logDebug("filterSensitiveContent end $result")
                // sensi is true only when filtering changed the text; the filtered result is not
                // written back into content.
                trans.sensi = result != content
                if (trans.sensi) feedback(content)
            }
        }
    }

    fun setMethod(method: String): IMMessageBuilder{
        data.method = method
        return this
    }

    fun setText(content: String, color: String?): IMMessageBuilder {
        data.data?.also {
            it.content = content
            it.contentColor = color
        }
        return this
    }

    fun setIdentity(identity: Int): IMMessageBuilder {
        data.data?.also {
            it.messageType = identity
        }
        // For identity 1, messageType becomes 2; any identity other than 0, 1 or 2 keeps
        // messageType equal to identity.
        if(identity == 1 || identity == 0 || identity == 2) {
            data.data?.also {
                it.messageType = identity + 1
            }
        }
        data.data?.user?.also {
            it.identity = identity
        }
        return this
    }

    fun setGift(gift: GiftListBean): IMMessageBuilder {
        data.data?.also {
            it.gift = gift
        }
        return this
    }

    fun setUser(user: IMUserInfo): IMMessageBuilder {
        data.data?.also {
            it.user = user
        }
        return this
    }
}

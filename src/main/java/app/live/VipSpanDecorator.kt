/*
 * Appends a user's badge images to a Spanny and returns the same Spanny. The VIP icon comes first,
 * then a fan badge unless identity is 2. With withGroup, identities 1 to 4 get a role icon and all
 * others a member level icon; without it, every identity gets the level icon. Each badge is an
 * ImageSpan appended with a bracketed or named text and followed by a space, and any missing
 * bitmap or drawable is simply skipped. A null userInfo adds nothing.
 */
package app.live

import android.content.Context
import android.text.style.ImageSpan
import com.velmenia.live.R
import com.velmenia.live.business.live.multiaudio.im.IMChatHelper
import com.velmenia.live.core.utils.getScaledDrawable
import com.velmenia.live.data.been.IMUserInfo

object VipSpanDecorator {
    fun appendBadges(
        context: Context,
        spanny: Spanny,
        userInfo: IMUserInfo?,
        withGroup: Boolean = true
    ): Spanny {
        userInfo?.let {
            // Badges are appended in a fixed order: VIP, fan, then level or role.
            val vipIconBitmap = IMChatHelper.makeVipBitmap(it.vipLevel)
            vipIconBitmap?.let {icon->
                spanny.append("vipBrand[${it.vipLevel}]", ImageSpan(context, icon))
                spanny.append(" ")
            }
            //Broadcaster has no fans
            if (it.identity != 2) {
                val fieldIconBitmap = IMChatHelper.makeFansBitmap(it.fbLevel, it.fbName)
                fieldIconBitmap?.let {icon->
                    spanny.append("fans[${it.fbLevel}_${it.fbName}]",
                        ImageSpan(context, icon))
                    spanny.append(" ")
                }
            }
            if(withGroup){
                //Administrator, administrator, broadcaster, and co hosted without members
            if ((it.identity != 2)
                && (it.identity != 1)
                && (it.identity != 4)
                && (it.identity != 3)) {
                val levelIconBitmap = IMChatHelper.makeLevelBitmap(it.memberLevel)
                levelIconBitmap?.let {icon->
                    spanny.append("memberLv[${it.memberLevel}]", ImageSpan(context, icon))
                    spanny.append(" ")
                }
            }

                when (it.identity) {
                // Identities 1 and 4 both map to the same admin icon and admin text.
                1 ->{
                    val drawable = getScaledDrawable(R.mipmap.identity_admin)
                    // These role icons use ImageSpan built from a scaled drawable alone, whereas
                    // the bitmap badges pass the context.
                    drawable?.let { it1 ->
                        spanny.append("admin", ImageSpan(drawable))
                        spanny.append(" ")
                    }
                }
                4 ->{
                    val drawable = getScaledDrawable(R.mipmap.identity_admin)
                    drawable?.let { it1 ->
                        spanny.append("admin", ImageSpan(drawable))

                        spanny.append(" ")
                    }
                }
                2 ->{
                    val drawable = getScaledDrawable(R.mipmap.identity_broadcast)
                    drawable?.let { it1 ->
                        spanny.append("broadcaster", ImageSpan(drawable))
                        spanny.append(" ")
                    }
                }
                3 ->{
                    val drawable = getScaledDrawable(R.mipmap.identity_host)
                    drawable?.let { it1 ->
                        spanny.append("host", ImageSpan(drawable))
                        spanny.append(" ")
                    }
                }
                else -> {
                }
            }
        } else {
            // Without withGroup, the level icon is added for every identity and no role icon is
            // added.
            val levelIconBitmap = IMChatHelper.makeLevelBitmap(it.memberLevel)
            levelIconBitmap?.let { icon->
                spanny.append("memberLv[${it.memberLevel}]", ImageSpan(context, icon))
                spanny.append(" ")
            }
        }
        }
        return spanny
    }
}

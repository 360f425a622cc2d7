/*
 * RecyclerView view holder for PK invite rows, exposing its item view as containerView to satisfy
 * LayoutContainer.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.data.been.live.pk.LivePKInviteInfo
import kotlinx.android.extensions.LayoutContainer

class PkInviteViewHolder(
    override val containerView: View,
    callback: (String, Any)->Unit
) : RecyclerView.ViewHolder(containerView), LayoutContainer{

    fun bind(item: LivePKInviteInfo){

    }
}

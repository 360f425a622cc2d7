/*
 * Wraps an inflated view in a RecyclerView holder and hands back that same view through getView.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ContainerViewHolder2(val containerView: View) : RecyclerView.ViewHolder(containerView), ViewProvider {
    override fun getView(): View = containerView
}

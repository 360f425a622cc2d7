/*
 * View holder that exposes its item view through the ViewProvider interface.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ContainerViewHolder(containerView: View) : RecyclerView.ViewHolder(containerView), ViewProvider {
    override fun getView(): View = itemView
}

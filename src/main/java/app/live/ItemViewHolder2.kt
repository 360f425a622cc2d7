/*
 * RecyclerView view holder that hands out its root item view through ViewProvider.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder2(itemView: View) : RecyclerView.ViewHolder(itemView), ViewProvider {
    private var listener: ((String, Any) -> Unit)? = null

    override fun getView(): View = itemView
}

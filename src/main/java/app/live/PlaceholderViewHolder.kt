/*
 * Adapts a RecyclerView holder to ViewProvider by returning its item view from getView.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class PlaceholderViewHolder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView),
    ViewProvider {
    override fun getView(): View = itemView
}

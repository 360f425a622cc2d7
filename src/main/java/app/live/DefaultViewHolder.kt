/*
 * Plain RecyclerView view holder that wraps an item view with no extra binding.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class DefaultViewHolder constructor(itemView: View): RecyclerView.ViewHolder(itemView)

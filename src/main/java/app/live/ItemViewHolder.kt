/*
 * A plain RecyclerView holder that only wraps the given item view.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

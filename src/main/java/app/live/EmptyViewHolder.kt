/*
 * A RecyclerView view holder that adds no fields or binding logic to its item view.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

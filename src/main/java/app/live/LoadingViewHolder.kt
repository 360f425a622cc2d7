/*
 * Wraps a view as a list row with no binding logic.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class LoadingViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

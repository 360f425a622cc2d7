package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Holds the view only, with no binding logic.
 */
class SimpleViewHolder4(view: View) : RecyclerView.ViewHolder(view){
}

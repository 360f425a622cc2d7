/*
 * A plain RecyclerView holder for a view, with no binding logic.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class NoMoreCommentViewHolder(view: View) : RecyclerView.ViewHolder(view){
}

/*
 * Holds a list row whose more text view, when tapped, invokes callback with
 * item_explore_more_click and a null payload.
 */
package app.live

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import kotlinx.android.extensions.LayoutContainer

class ExploreMoreViewHolder(override val containerView: View, private val callback: (String, Any?) -> Unit) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    init {
        containerView.findViewById<TextView>(R.id.more).setOnClickListener {
            callback.invoke("item_explore_more_click", null)
        }
    }

}

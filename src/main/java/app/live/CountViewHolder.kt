/*
 * RecyclerView row holder that shows a count in parentheses and hides the label when there is
 * nothing to show.
 */
package app.live

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velmenia.live.R

import kotlinx.android.extensions.LayoutContainer

class CountViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    fun setCount(count: Int) {
        containerView.findViewById<TextView>(R.id.count).text = "(" + count + ")"
        // Zero or negative hides the label: 3 shows "(3)" as VISIBLE, while 0 still writes "(0)"
        // but sets GONE.
        containerView.findViewById<TextView>(R.id.count).visibility = if (count < 1) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

}

/*
 * A list row holder that shows a count in parentheses, so 3 appears as "(3)".
 */
package app.live

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R

class LiveCountViewHolder constructor(private val containerView: View) : RecyclerView.ViewHolder(containerView),
    ViewProvider {

    override fun getView(): View = containerView

    fun setCount(count: Int) {
        containerView.findViewById<TextView>(R.id.count).text = "($count)"
        // A count of zero or below hides the text, so "(0)" is never shown.
        containerView.findViewById<TextView>(R.id.count).visibility = if (count < 1) View.GONE else View.VISIBLE
    }

}

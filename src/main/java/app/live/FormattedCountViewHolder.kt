/*
 * A view holder whose companion formats counts into a compact one-decimal string.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.text.DecimalFormat

class FormattedCountViewHolder protected constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var listener: ((String, Any) -> Unit)? = null

    companion object {
        fun formatCount(count: Long): String {
            val threshold: Long = 100000
            if (count < threshold) {
                return count.toString()
            }
            // Counts from 100000 up are rounded up, then shown with one decimal. For example,
            // 123456 gives 1235/10 = 123.5, and 2345678 gives 24/10 = 2.4.
            val result = when {
                count in threshold..999999 -> Math.ceil(count.toDouble() / 100)
                count >= 1000000 -> Math.ceil(count.toDouble() / 100000)
                else -> 0.0
            }
            val df = DecimalFormat("####0.0")
            return df.format(result / 10)
        }
    }
}

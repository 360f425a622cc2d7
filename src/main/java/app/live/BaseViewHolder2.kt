/*
 * Base RecyclerView holder that only subclasses can construct, exposing its item view through
 * ViewProvider.
 */
package app.live

import android.view.View
import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder2 : RecyclerView.ViewHolder, ViewProvider {

    protected constructor(itemView: View) : super(itemView)

    override fun getView(): View = itemView
}

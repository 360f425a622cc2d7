/*
 * Adds ViewProvider to PopularViewHolder by returning the container view it was built with.
 */
package app.live

import android.view.View
import com.velmenia.live.business.home.popular.PopularViewHolder

class PopularItemViewHolder(
    private val containerView: View,
    callback: TwoArgFunction<String, Any, UnitValue>
) : PopularViewHolder(containerView, callback), ViewProvider {

    override fun getView(): View = containerView
}

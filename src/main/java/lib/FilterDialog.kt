/*
 * Shows the square's member filter as a single-choice list of three areas: the given city, the
 * given country and a localized "all". Picking an entry closes the list and reports the sex
 * unchanged, the chosen area's text and its index as the new matchType.
 */
package lib

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.velmenia.live.R

/** The square's member filter: matchType 0 the member's city, 1 their country, 2 anywhere. */
class FilterDialog {

    /**
     * sex comes back exactly as given to setFilter.
     */
    interface OnFilterListener {
        fun onFilter(sex: Int?, city: String?, matchType: Int?)
    }

    /**
     * Call setFilter before show; without a listener, a pick only closes the list.
     */
    class Builder(private val context: Context) {
        private var listener: OnFilterListener? = null
        private var sex: Int? = null
        private var city: String? = null
        private var country: String? = null
        private var matchType: Int? = null

        /**
         * country is kept only as the label of entry 1 and is never reported by itself.
         */
        fun setFilter(listener: OnFilterListener, sex: Int?, city: String?, country: String?, matchType: Int?) = apply {
            this.listener = listener
            this.sex = sex
            this.city = city
            this.country = country
            this.matchType = matchType
        }

        fun show(): AlertDialog {
            // The entry indexes match matchType, so a null city or country shows as an empty
            // entry.
            val areas = arrayOf(city.orEmpty(), country.orEmpty(), context.getString(R.string.all))
            return AlertDialog.Builder(context)
                .setSingleChoiceItems(areas, matchType ?: 2) { dialog, which ->
                    dialog.dismiss()
                    // For example, picking 1 reports the country text as city with matchType 1,
                    // and picking 2 reports null with matchType 2.
                    listener?.onFilter(sex, if (which == 2) null else areas[which], which)
                }
                .show()
        }
    }
}

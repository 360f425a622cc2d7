/*
 * Shows up to eight country entries in one list row and reports which one is tapped. Three
 * parallel arrays hold each slot's image, label and clickable container, so index i in one array
 * belongs with index i in the others. Click listeners are attached once at construction and read
 * the bound item from the container's tag, which bindCountries sets on each bind.
 */
package com.velmenia.live.business.home.explore.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.core.utils.extensions.loadImage
import com.velmenia.live.data.been.CountryListBean.CountryItemBean
import kotlinx.android.extensions.LayoutContainer

class ExploreCountryViewHolder(override val containerView: View, private val callback: (String, Any?) -> Unit) :
    RecyclerView.ViewHolder(containerView), LayoutContainer {
    /**
     * Index order must match texts and layouts, since bindCountries addresses all three with the
     * same i.
     */
    private val images by lazy {
        arrayOf<ImageView>(
            containerView.findViewById(R.id.country1),
            containerView.findViewById(R.id.country2),
            containerView.findViewById(R.id.country3),
            containerView.findViewById(R.id.country4),
            containerView.findViewById(R.id.country5),
            containerView.findViewById(R.id.country6),
            containerView.findViewById(R.id.country7),
            containerView.findViewById(R.id.country8)
        )
    }
    private val texts by lazy {
        arrayOf<TextView>(
            containerView.findViewById(R.id.countryText1),
            containerView.findViewById(R.id.countryText2),
            containerView.findViewById(R.id.countryText3),
            containerView.findViewById(R.id.countryText4),
            containerView.findViewById(R.id.countryText5),
            containerView.findViewById(R.id.countryText6),
            containerView.findViewById(R.id.countryText7),
            containerView.findViewById(R.id.countryText8)
        )
    }
    private val layouts by lazy {
        arrayOf<LinearLayout>(
            containerView.findViewById(R.id.layCountry1),
            containerView.findViewById(R.id.layCountry2),
            containerView.findViewById(R.id.layCountry3),
            containerView.findViewById(R.id.layCountry4),
            containerView.findViewById(R.id.layCountry5),
            containerView.findViewById(R.id.layCountry6),
            containerView.findViewById(R.id.layCountry7),
            containerView.findViewById(R.id.layCountry8)
        )
    }

    init {
        // Touching layouts here forces all eight lookups at construction; each listener ignores
        // taps on a container whose tag isn't a CountryItemBean.
        for (layout in layouts) {
            layout.setOnClickListener {
                (it.tag as? CountryItemBean)?.let { item ->
                    callback("item_explore_country_click", item)
                }
            }
        }
    }

    fun bindCountries(item: List<CountryItemBean>) {
        // Only the first eight items are shown; longer lists are cut off.
        for (i in layouts.indices) {
            if (i < item.size) {
                layouts[i].visibility = View.VISIBLE
                layouts[i].tag = item[i]
                images[i].loadImage(item[i].countryImg)
                texts[i].text = item[i].countryName
            } else {
                // An empty list hides all eight slots with GONE; with one to four items, slots
                // from index 4 on are GONE and the rest INVISIBLE, e.g. 3 items leave slot 3
                // INVISIBLE and slots 4 to 7 GONE; with five to seven items the leftover slots
                // stay INVISIBLE and keep their space.
                layouts[i].visibility =
                    if (item.isEmpty() || (item.size < 5 && i >= 4)) View.GONE else View.INVISIBLE
            }
        }
    }
}

/*
 * Opens a screen that lists lives for one country and language. start puts both strings into the
 * intent, and onCreate hosts an ExploreByLanguageFragment built from them.
 */
package com.velmenia.live.business.explore.country

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.velmenia.live.R
import com.velmenia.live.ui.PureBaseActivity

class ExploreByLanguageActivity: PureBaseActivity() {

    companion object ActivityLauncher {
        fun start(context: Context, country: String, language: String) {
            context.startActivity(Intent(context, ExploreByLanguageActivity::class.java).apply {
                putExtra("extra_country_name", country)
                putExtra("extra_language", language)
            })
        }
    }

    /**
     * Missing extras fall back to an empty string, so the fragment always gets non-null values.
     */
    private val countryNameLazy = lazy { intent?.getStringExtra("extra_country_name") ?: "" }
    private val languageLazy = lazy { intent?.getStringExtra("extra_language") ?: "" }

    private val countryName get() = countryNameLazy.value
    private val language get() = languageLazy.value

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_explore_by_country)

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                add(R.id.container, ExploreByLanguageFragment.newInstance(countryName, language))
            }.commit()
        }
    }
}

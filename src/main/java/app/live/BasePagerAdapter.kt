package app.live

import androidx.viewpager.widget.PagerAdapter

/**
 * Base of the app's view pagers: a plain androidx PagerAdapter; subclasses supply the pages.
 */
abstract class BasePagerAdapter : PagerAdapter()

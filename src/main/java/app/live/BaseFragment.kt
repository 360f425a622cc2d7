package app.live

import androidx.fragment.app.Fragment

/**
 * Plain base of the app's fragments: subclasses override the Fragment callbacks they need.
 */
open class BaseFragment : Fragment()

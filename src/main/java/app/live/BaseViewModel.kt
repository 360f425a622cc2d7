package app.live

import androidx.lifecycle.ViewModel

/**
 * Common parent of the app's view models. It adds nothing to ViewModel: each subclass keeps its own
 * state and subscriptions.
 */
open class BaseViewModel : ViewModel()

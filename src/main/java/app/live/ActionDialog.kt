/*
 * Declares a Dialog subclass built with a null context, plus nested Callback and Holder types.
 */
package app.live

import android.app.Dialog

class ActionDialog protected constructor() : Dialog(null) {

    class Callback {
        val action: ((String, Any) -> Unit)?
            get() = throw NullPointerException()
    }

    class Holder {
        private var callback: Callback? = null
    }

}

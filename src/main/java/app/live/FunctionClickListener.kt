/*
 * Adapts a Kotlin lambda to View.OnClickListener and passes the clicked view through.
 */
package app.live

import android.view.View

class FunctionClickListener(
        private val handler: (View) -> Unit) : View.OnClickListener {

    override fun onClick(view: View) {
        handler(view)
    }
}

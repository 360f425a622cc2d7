/*
 * RecyclerView adapter base holding an optional callback taking a String and a value.
 */
package app.live

import androidx.recyclerview.widget.RecyclerView

abstract class CallbackAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var callback: ((String, Any?) -> Unit)? = null
}

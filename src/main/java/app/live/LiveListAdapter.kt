/*
 * Base RecyclerView adapter exposing an optional callback of event type and parameters.
 */
package app.live

import androidx.recyclerview.widget.RecyclerView

abstract class LiveListAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    var listener:((type:String,params:Any?) -> Unit)? = null

}

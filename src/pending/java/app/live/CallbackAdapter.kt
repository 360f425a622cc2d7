package app.live

import androidx.recyclerview.widget.RecyclerView

class CallbackAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This starts as null, so any invocation has to handle an absent callback.
     */
    private var callback: TwoArgFunction<in String, Any, UnitValue>? = null
}

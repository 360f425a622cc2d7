package app.live

import androidx.recyclerview.widget.RecyclerView

class LiveListAdapter2 : RecyclerView.n<Any>() {
    /**
     * Starts at zero and is public and mutable, so callers may set it.
     */
    var count = 0
    val items: List<LiveItem>
        get() = throw NullPointerException()
}

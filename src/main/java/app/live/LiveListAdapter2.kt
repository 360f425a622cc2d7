/*
 * Abstract RecyclerView adapter base that gives subclasses a mutable count and an items property
 * typed as live room beans.
 */
package app.live

import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.data.been.LiveListPageBean

abstract class LiveListAdapter2 : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var count = 0
    val items: List<LiveListPageBean.LiveItemPageBean>
        get() = throw NullPointerException()
}

package app.live

import androidx.recyclerview.widget.RecyclerView

/**
 * Is both a RecyclerView holder and a ViewProvider.
 */
class BaseViewHolder2 : RecyclerView.ViewHolder, ViewProvider {

    protected constructor() : super(null)
}

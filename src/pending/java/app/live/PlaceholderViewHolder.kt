package app.live

import androidx.recyclerview.widget.RecyclerView

/**
 * Implements ViewProvider. The constructor is protected.
 */
class PlaceholderViewHolder protected constructor() : RecyclerView.ViewHolder(null),
    ViewProvider

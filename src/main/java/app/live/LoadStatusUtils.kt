package app.live

import com.velmenia.live.core.redux.LoadStatus

object LoadStatusUtils {
    fun isLoading(raw: LoadStatus?): Boolean {
        // A null status counts as not loading.
        return raw?.isLoading ?: false
    }

    /**
     * The same check written on the status: status.isLoading().
     */
    @JvmName("isStatusLoading")
    fun LoadStatus?.isLoading(): Boolean = isLoading(this)
}

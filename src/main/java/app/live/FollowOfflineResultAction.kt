/*
 * A redux action carrying a list of StreamerInfo, an initial flag and a total count.
 */
package app.live

import com.velmenia.live.data.been.StreamerInfo
import org.rekotlin.Action

data class FollowOfflineResultAction(
    val initial: Boolean,
    val data: List<StreamerInfo>,
    val totalCount: Int
) : Action

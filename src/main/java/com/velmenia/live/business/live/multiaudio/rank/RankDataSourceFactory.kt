/*
 * Builds a RankDataSource each time the pager asks and records it as the room's current source,
 * replacing the previous one, so syncLoading invalidates the source in use.
 */
package com.velmenia.live.business.live.multiaudio.rank

import androidx.paging.DataSource
import app.live.UWrapper
import app.live.putEntry

class RankDataSourceFactory(
    val viewModel: LiveMultiAudioRank2List1ViewModel,
    val roomNo: Int
) : DataSource.Factory<Int, UWrapper>() {
    override fun create(): DataSource<Int, UWrapper> = RankDataSource(this).also {
        viewModel.dataSources = viewModel.dataSources.putEntry(roomNo, it)
    }
}

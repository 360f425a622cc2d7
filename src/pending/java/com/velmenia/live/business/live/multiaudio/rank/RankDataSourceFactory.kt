package com.velmenia.live.business.live.multiaudio.rank

import app.live.DataSource3
import app.live.UWrapper
import app.live.putEntry

class RankDataSourceFactory(
    val viewModel: LiveMultiAudioRank2List1ViewModel,
    val roomNo: Int
) : DataSource3.Factory<Int, UWrapper>() {
    /**
     * Records the newest source per room so syncLoading invalidates the one in use.
     */
    override fun create(): DataSource3<Int, UWrapper> = RankDataSource(this).also {
        viewModel.dataSources = viewModel.dataSources.putEntry(roomNo, it)
    }
}

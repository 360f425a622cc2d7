/*
 * Refresh callback that asks the host's view model to reload dynamic comments, passing true.
 */
package com.velmenia.live.business.home.dynamic

import app.live.DynamicCommentHost
import com.velmenia.live.widgets.RefreshLayout

class CommentDialogFragmentInitView5(
    private val host: DynamicCommentHost
) : (RefreshLayout) -> Unit {
    override fun invoke(refreshLayout: RefreshLayout) {
        host.viewModel.requestDynamicComment(true)
    }
}

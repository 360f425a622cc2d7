/*
 * BaseDialogFragment subclass holding a lateinit DynamicCommentViewModel that must be set before
 * reading.
 */
package app.live

import com.velmenia.live.business.home.dynamic.redux.viewmodel.DynamicCommentViewModel

//评论主体
class DynamicCommentHost: BaseDialogFragment() {

    lateinit var viewModel: DynamicCommentViewModel

    companion object
}

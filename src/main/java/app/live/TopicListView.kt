/*
 * Declares a view contract that holds a mutable EditDynamicPresenter and receives loaded topics
 * through onTopicsLoaded.
 */
package app.live

import com.velmenia.live.data.been.dynamic.Topic

interface TopicListView: TypedMarker<EditDynamicPresenter> {
    var mPresenter: EditDynamicPresenter


    fun onTopicsLoaded(topics: List<Topic>)
}

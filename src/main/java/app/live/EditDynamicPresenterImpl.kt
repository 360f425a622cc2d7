package app.live

import androidx.lifecycle.LifecycleOwner
import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.dynamic.Topic
import live.ApiParams

/**
 * Loads the topic list for the edit-dynamic screen; the request ends with the owner's lifecycle.
 * A failed request leaves the view without topics.
 */
class EditDynamicPresenterImpl(private val view: TopicListView, private val owner: LifecycleOwner) :
    EditDynamicPresenter {

    override fun loadTopics() {
        apiService().getTopicList(ApiParams.getInstance().requestBase())
            .map(ApiResultDataMapper<List<Topic>>())
            .subscribeOnIO()
            .observeOnMain()
            .subscribe(object : SimpleSubscriber<List<Topic>>() {
                override fun onNext(t: List<Topic>) {
                    view.onTopicsLoaded(t)
                }
            }.attachLifecycle(owner))
    }
}

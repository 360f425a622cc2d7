package app.live

/** What the edit-dynamic screen asks of its presenter. */
interface EditDynamicPresenter {
    /** Loads the topics a new dynamic can be posted under; the view gets them in onTopicsLoaded. */
    fun loadTopics()
}

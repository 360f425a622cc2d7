/*
 * Keeps a member's chosen label ids, both as one flat list and split into three per-type lists,
 * plus a map from each chosen LabelInfo to its type id. Label definitions come from the local
 * database for the current language, or from the network when none are stored. Once they are
 * loaded, applyLabelSelection sorts the already chosen ids into the type lists. The toggle and
 * remove methods edit these collections in place and then reassign each holder to itself so
 * observers see the change. saveMemberLabels sends the flat list to the server.
 */
package app.live

import com.velmenia.live.core.utils.apiService
import com.velmenia.live.data.been.LabelInfo
import com.velmenia.live.data.been.LabelType
import com.velmenia.live.db.helper.DBMemberLabelHelper
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import androidx.lifecycle.LifecycleOwner
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.SingleEmitter

class MemberLabelViewModel : BaseViewModel() {
    val selectedIds = LiveDataHolder<ArrayList<Int>>()
    val loading = LiveDataHolder<Boolean>()
    val saveSuccess = LiveDataHolder<Boolean>()
    val labelTypes = LiveDataHolder<List<LabelType>>()
    val itemMap = LiveDataHolder<LinkedHashMap<LabelInfo, Int>>()
    val typeOneIds = LiveDataHolder<ArrayList<Int>>()
    val typeTwoIds = LiveDataHolder<ArrayList<Int>>()
    val typeThreeIds = LiveDataHolder<ArrayList<Int>>()

    /**
     * The holders start out with empty mutable collections, which the other methods edit in place
     * rather than replace.
     */
    init {
        selectedIds.postValue(arrayListOf())
        typeOneIds.postValue(arrayListOf())
        typeTwoIds.postValue(arrayListOf())
        typeThreeIds.postValue(arrayListOf())
        itemMap.postValue(linkedMapOf())
    }

    fun saveMemberLabels(owner: LifecycleOwner) {
        loading.value = true
        val builder = StringBuilder()

        selectedIds.value?.isNotEmpty()

        // Each id is followed by a comma, so [3, 7] is sent as "3,7,". The !! throws if
        // selectedIds has no value.
        for (id in selectedIds.value!!) {
            builder.append("$id,")
        }

        // The second element of getUidAndToken is passed as the token.
        val subscribe = apiService().saveMemberLabels(
                    SharedPrefsUtil.getInstance().getUidAndToken()[1], builder.toString()
                ).subscribeOnIO().observeOnMain()
            .subscribe(Consumer {
                if (it.errcode == 0) {
                    saveSuccess.postValue(true)
                }
                // Any reply clears loading, and saveSuccess ends up true only for errcode 0,
                // otherwise false.
                loading.value = false
                saveSuccess.value = it.errcode == 0
            }, Consumer {
                // On a failed request only loading is cleared, and saveSuccess keeps its previous
                // value.
                loading.value = false
                it.printStackTrace()
            })
        subscribe.attachLifecycle(owner)
    }

    fun loadLabels(owner: LifecycleOwner) {
        val language = LocaleManager.getLanguage()
        // The cache is keyed by language, and null means nothing is stored for it, so the labels
        // are fetched.
        val memberLabelByLanguage = DBMemberLabelHelper.instance.getMemberLabelByLanguage(language)
        if (memberLabelByLanguage == null) {
            fetchMemberLabels(owner)
        } else {
            // A stored entry with null labelTypes is shown as an empty list.
            labelTypes.postValue(memberLabelByLanguage.labelTypes ?: emptyList())
            applyLabelSelection(owner)
        }
    }

    fun fetchMemberLabels(owner: LifecycleOwner) {
        val subscribe = ApiManager.getInstance().apiService.getMemberLabels(
                    SharedPrefsUtil.getInstance().getUidAndToken()[1]
                ).subscribeOnIO().observeOnMain()
            .subscribe(Consumer {
                if (it.errcode == 0) {
                    val data = it.data
                    val language = LocaleManager.getLanguage()
                    // Only the first entry whose language matches the current one is used; break
                    // skips later entries.
                    for (memberLabel in data) {
                        if (language == memberLabel.labelLanguage) {
                            labelTypes.value = memberLabel.labelTypes ?: emptyList()
                            applyLabelSelection(owner)
                            break
                        }
                    }
                    // Entries for every language are stored, not just the current one, and an
                    // empty reply stores nothing.
                    if (data.isNotEmpty()) {
                        DBMemberLabelHelper.instance.saveMemberLabels(data)
                    }
                }
            }, ThrowableLogger.instance)
        subscribe.attachLifecycle(owner)
    }

    /**
     * 将已选标签按类型分组
     */
    private fun applyLabelSelection(owner: LifecycleOwner) {
        // With no chosen ids there is nothing to group, so the type lists are left untouched.
        if (ListUtils.isNullOrEmpty(selectedIds.value)) {
            return
        }

        val subscribe = Single.create(object : SingleOnSubscribe<Boolean> {
            override fun subscribe(emitter: SingleEmitter<Boolean>) {
                if (labelTypes.value != null) {
                    // For each chosen id every label type is scanned, and break ends only the scan
                    // of one type's labels. For example, id 5 found in type 2 gives itemMap[info]
                    // = 2 and adds 5 to typeTwoIds. A type id outside 1..3 is recorded only in
                    // itemMap.
                    selectedIds.value?.forEach { id ->
                        for (labelType in labelTypes.value!!) {
                            for (info in labelType.labels) {
                                if (info.id == id) {
                                    itemMap.value?.put(info, labelType.labelTypeId)
                                    when (labelType.labelTypeId) {
                                        3 -> typeThreeIds.value?.add(info.id)
                                        2 -> typeTwoIds.value?.add(info.id)
                                        1 -> typeOneIds.value?.add(info.id)
                                    }
                                    break
                                }
                            }
                        }
                    }
                }
                emitter.onSuccess(true)
            }

        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Boolean> {
                // The lists were filled on the io thread, and reassigning each holder here on the
                // main thread tells observers about those in-place edits.
                override fun accept(t: Boolean?) {
                    typeTwoIds.value = typeTwoIds.value
                    typeOneIds.value = typeOneIds.value
                    typeThreeIds.value = typeThreeIds.value
                    itemMap.value = itemMap.value
                }
            })
        subscribe?.let { it.attachLifecycle(owner) }
    }

    fun removeLabel(info: LabelInfo) {
        // -1 means the label is not in itemMap, so nothing is removed.
        val labelTypeId = itemMap.value?.get(info) ?: -1
        if (labelTypeId != -1) {
            // For a type id outside 1..3 no type list changes, but selectedIds and itemMap are
            // still updated.
            val itemIds = when (labelTypeId) {
                1 -> typeOneIds
                2 -> typeTwoIds
                3 -> typeThreeIds
                else -> null
            }
            if (itemIds != null) {
                itemIds.value?.remove(info.id)
                itemIds.value = itemIds.value
            }
            // remove on an ArrayList<Int> removes by value here, not by index.
            selectedIds.value?.remove(info.id)
            selectedIds.value = selectedIds.value
            itemMap.value?.remove(info)
            itemMap.value = itemMap.value
        }
    }

    /**
     * Adds or removes a type-3 label across typeThreeIds, selectedIds and itemMap, and allows at
     * most 4 per type.
     */
    fun toggleTypeThree(info: LabelInfo) {
        val list = typeThreeIds.value
        if (list != null) {
            val labelId = info.id
            val index = typeThreeIds.value?.indexOf(labelId) ?: -1
            if (index != -1) {
                typeThreeIds.value?.remove(labelId)
                selectedIds.value?.remove(labelId)
                itemMap.value?.remove(info)
            } else if (list.size == 4) {
                return
            } else {
                typeThreeIds.value?.add(labelId)
                selectedIds.value?.add(labelId)
                itemMap.value?.put(info, 3)
            }
            // All three holders are reassigned so observers see both additions and removals.
            typeThreeIds.value = typeThreeIds.value

            selectedIds.value = selectedIds.value

            itemMap.value = itemMap.value
        }
    }

    /**
     * Same steps as toggleTypeThree, applied to typeTwoIds with type id 2.
     */
    fun toggleTypeTwo(info: LabelInfo) {

        val list = typeTwoIds.value
        if (list != null) {
            val labelId = info.id
            val index = typeTwoIds.value?.indexOf(labelId) ?: -1
            if (index != -1) {
                typeTwoIds.value?.remove(labelId)
                selectedIds.value?.remove(labelId)
                itemMap.value?.remove(info)

            } else if (list.size == 4) {
                return

            } else {
                typeTwoIds.value?.add(labelId)
                selectedIds.value?.add(labelId)
                itemMap.value?.put(info, 2)
            }
            typeTwoIds.value = typeTwoIds.value

            selectedIds.value = selectedIds.value

            itemMap.value = itemMap.value
        }
    }

    /**
     * Same steps as toggleTypeThree, applied to typeOneIds with type id 1.
     */
    fun toggleTypeOne(info: LabelInfo) {

        val list = typeOneIds.value
        if (list != null) {
            val labelId = info.id
            val index = typeOneIds.value?.indexOf(labelId) ?: -1
            if (index != -1) {
                typeOneIds.value?.remove(labelId)
                selectedIds.value?.remove(labelId)
                itemMap.value?.remove(info)

            } else if (list.size == 4) {
                return

            } else {
                typeOneIds.value?.add(labelId)
                selectedIds.value?.add(labelId)
                itemMap.value?.put(info, 1)

            }
            typeOneIds.value = typeOneIds.value
            selectedIds.value = selectedIds.value
            itemMap.value = itemMap.value
        }
    }
}

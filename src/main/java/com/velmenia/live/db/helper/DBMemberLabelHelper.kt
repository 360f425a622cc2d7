/*
 * Keeps a list of member labels, one entry per language, as one JSON string in preferences.
 * Lookups parse the whole list and pick the entry for one language. loadLabelTypeMap then maps
 * each label whose id is among a member's label ids to the id of its label type.
 */
package com.velmenia.live.db.helper

import com.google.gson.reflect.TypeToken
import com.velmenia.live.core.utils.fromJsonType
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.LabelInfo
import com.velmenia.live.data.been.MemberLabel
import java.lang.reflect.Type

class DBMemberLabelHelper {

    fun clearMemberLabels() {
        // Saves an empty string rather than removing the key. getMemberLabelByLanguage treats an
        // empty string as no data and returns null.
        savePreference("member_label", "", "member_label")
    }

    fun saveMemberLabels(memberLabelList: List<MemberLabel>) {
        savePreference("member_label", toJson2(memberLabelList), "member_label")
    }

    fun getMemberLabelByLanguage(language: String): MemberLabel? {
        val json = getPreferenceString("member_label", "member_label")
        if (json != null && json.isNotEmpty()) {
            // The TypeToken subclass keeps the generic List<MemberLabel> type for Gson, which a
            // plain class literal would lose to erasure.
            val listType: Type = MemberLabelListTypeToken().type
            val memberLabelList =
                fromJsonType<List<MemberLabel>>(json, listType) ?: return null
            // When several entries share a language, the first one wins.
            for (memberLabel in memberLabelList) {
                if (memberLabel.labelLanguage == language) {
                    return memberLabel
                }
            }
        }
        return null
    }

    fun loadLabelTypeMap(
        memberLabel: List<Int>?,
        language: String,
        listener: (Map<LabelInfo, Int>) -> Unit
    ) {
        // With a null or empty id list the listener is never called.
        if (memberLabel.isNullOrEmpty()) return
        val labelTypeMap = HashMap<LabelInfo, Int>()
        // The listener is only notified when labels for the language exist
        val labelByLanguage = getMemberLabelByLanguage(language) ?: return
        // Example: ids [3, 7], with label 3 under type 1 and label 9 under type 2, gives {label 3
        // → 1}. Ids that match no label are ignored.
        labelByLanguage.labelTypes?.forEach { labelType ->
            labelType.labels?.forEach { label ->
                memberLabel.indexOf(label.id).let { position ->
                    if (position >= 0) {
                        labelTypeMap[label] = labelType.labelTypeId
                    }
                }
            }
        }
        // The call is synchronous. It may pass an empty map when a language entry exists but no
        // ids match.
        listener.invoke(labelTypeMap)
    }

    private class MemberLabelListTypeToken : TypeToken<List<MemberLabel>>()
    companion object {
        val instance: DBMemberLabelHelper by lazy { DBMemberLabelHelper() }
    }

}

/*
 * Caches equipment lists as JSON in the equipment preference file, keyed by equipment type.
 * saveEquipments writes types 1 and 2, loadEquipments parses one type back, and removeType blanks
 * its key.
 */
package app.live

import com.velmenia.live.core.utils.fromJsonType
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.EquipmentBean
import com.google.gson.reflect.TypeToken

class EquipmentCache {

    fun saveEquipments(equipmentBean: List<EquipmentBean>) {
        val headwear = equipmentBean
                .filter { it.equipmentType == 1 }

        val background = equipmentBean
                .filter { it.equipmentType == 2 }

        // Only types 1 and 2 are kept, and a type with no items still overwrites its key.
        savePreference(EQUIPMENT_TYPE + 1, headwear.toJson2(), FILE_NAME)
        savePreference(EQUIPMENT_TYPE + 2, background.toJson2(), FILE_NAME)
    }

    fun loadEquipments(typeId: Int): List<EquipmentBean>? {
        val json = getPreferenceString(EQUIPMENT_TYPE + typeId, FILE_NAME)

        // An empty string, as written by removeType, counts as absent and yields null.
        if (json != null && json.isNotEmpty()) {
            return json.fromJsonType<List<EquipmentBean>>(object : TypeToken<List<EquipmentBean>>() {
            }.type)
        }

        return null
    }

    fun removeType(typeId: Int) {
        savePreference(EQUIPMENT_TYPE + typeId, "", FILE_NAME)
    }

    companion object {
        private const val EQUIPMENT_TYPE = "equipment_type_"
        private const val FILE_NAME = "equipment"

        val instance = EquipmentCache()
    }
}

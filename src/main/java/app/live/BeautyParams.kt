/*
 * Keeps the face-beauty settings in preferences rather than in memory. Each property reads its own
 * key on every get, falling back to a fixed default, and writes straight back on every set. reset
 * stores the defaults again, and apply pushes the current stored values into a FURenderer. A
 * change made after apply reaches the renderer only when apply is called again.
 */
package app.live

import com.faceunity.FURenderer
import com.faceunity.fulivedemo.entity.EffectEnum
import com.velmenia.live.core.utils.getPreferenceFloat
import com.velmenia.live.core.utils.getPreferenceInt
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.savePreference

/**
 * 美颜参数
 *
 * @property eyeEnlarging Float
 * @property filterName String
 * @property blurLevel Float
 * @property colorLevel Float
 * @property cheekThinning Float
 */
object BeautyParams {

    var eyeEnlarging: Float
        get() = getPreferenceFloat("beauty_key_eye_enlarging", 0f)
        set(value) = savePreference("beauty_key_eye_enlarging", value)

    /**
     * No default is passed here, so an unset index yields whatever getPreferenceInt returns by
     * itself.
     */
    var effectIndex: Int
        get() = getPreferenceInt("beauty_key_effect_index")
        set(value) = savePreference("beauty_key_effect_index", value)

    /**
     * With no stored name, this reads as Filter("origin").filterName(), the same value reset
     * writes.
     */
    var filterName: String
        get() = getPreferenceString("beauty_key_filter_name") ?: Filter("origin").filterName()
        set(value) = savePreference("beauty_key_filter_name", value)

    var blurLevel: Float
        get() = getPreferenceFloat("beauty_key_blur_level", 0.9F)
        set(value) = savePreference("beauty_key_blur_level", value)

    var colorLevel: Float
        get() = getPreferenceFloat("beauty_key_color_level", 0.7F)
        set(value) = savePreference("beauty_key_color_level", value)

    var cheekThinning: Float
        get() = getPreferenceFloat("beauty_key_cheek_thinning", 0.25F)
        set(value) = savePreference("beauty_key_cheek_thinning", value)

    /**
     * The effect is stored by bundle name, not by enum, and apply maps it back with
     * getEffectByEffectName.
     */
    var effect:String
        get() = getPreferenceString("beauty_key_effect")?: EffectEnum.EffectNone.bundleName()
        set(value) = savePreference("beauty_key_effect",value)

    /**
     * Writes the same defaults the getters fall back to, so reads after reset match a first run;
     * effectIndex is left as stored.
     */
    fun reset() {
        blurLevel = 0.9F
        colorLevel = 0.7F
        eyeEnlarging = 0f
        cheekThinning = 0.25F
        filterName = Filter("origin").filterName()
        effect = EffectEnum.EffectNone.bundleName()

    }

    /**
     * 美颜参数应用
     */
    fun apply(fuRenderer: FURenderer) {
        fuRenderer.setBlurLevel(blurLevel)
        fuRenderer.setColorLevel(colorLevel)
        fuRenderer.setCheekThinning(cheekThinning)
        fuRenderer.setFilterName(filterName)
        fuRenderer.setEffect(EffectEnum.getEffectByEffectName(effect))
        // The stored value is divided by 5 before use, so a stored 1.0 reaches the renderer as
        // 0.2.
        fuRenderer.setEyeEnlarging(eyeEnlarging / 5)
    }
}

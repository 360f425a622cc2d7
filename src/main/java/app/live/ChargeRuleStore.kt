/*
 * Stores one ChargeRule as a JSON string in preferences, using the charge_rule constant for both
 * preference arguments, and is reached through a single shared instance. Clearing and setting null
 * both write an empty string, which getChargeRule then reads back as null.
 */
package app.live

import com.velmenia.live.core.utils.fromJson2
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.charge.ChargeRule

class ChargeRuleStore {

    companion object {
        private const val Charge_Rule = "charge_rule"
        private val instance = ChargeRuleStore()
        fun getInstance() = instance
    }

    fun clearChargeRule() {
        savePreference(Charge_Rule, "", Charge_Rule)
    }

    fun getChargeRule(): ChargeRule? {
        var chargeRule: ChargeRule? = null
        val getString = getPreferenceString(Charge_Rule, Charge_Rule)
        // A missing or empty stored string returns null without attempting to parse JSON.
        if (getString != null && getString.isNotEmpty()) {
            chargeRule = getString.fromJson2<ChargeRule>()
        }
        return chargeRule

    }

    fun setChargeRule(chargeRule: ChargeRule?) {
        savePreference(Charge_Rule,
            if (chargeRule == null) "" else chargeRule.toJson2(),
            Charge_Rule)

    }

}

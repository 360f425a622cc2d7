/*
 * Stores an account configuration object as JSON and reads it back. The string is saved and read
 * with the same two names. Each getter re-reads and re-parses the whole stored JSON, then filters
 * its config list by type.
 */
package com.velmenia.live.db.helper

import com.velmenia.live.core.utils.fromJson2
import com.velmenia.live.core.utils.getPreferenceString
import com.velmenia.live.core.utils.savePreference
import com.velmenia.live.core.utils.toJson2
import com.velmenia.live.data.been.account.AccountConfigBean
import com.velmenia.live.data.been.account.ConfigListBean
import com.velmenia.live.data.been.account.UcAccountBean

class DBAccountConfigHelper {

    /**
     * Overwrites any earlier config, since it always uses the same two names.
     */
    fun saveConfig(accountConfigBean: AccountConfigBean) {
        savePreference("account", toJson2(accountConfigBean), "unico_account")
    }

    /**
     * Returns null when there is no stored config or its configList is null. It returns an empty
     * list when nothing matches and keeps every match in order.
     */
    fun getConfigListByType(key: String): List<ConfigListBean>? {
        val configList = getAccountConfig()?.configList ?: return null
        val list = ArrayList<ConfigListBean>()
        configList.forEach {
            if (it.type == key) {
                list.add(it)
            }
        }
        return list
    }

    fun getAccountConfig(): AccountConfigBean? {
        val json = getPreferenceString("account", "unico_account")
        // An empty stored string counts as no config.
        return if (json != null && json.isNotEmpty()) {
            fromJson2(json, AccountConfigBean::class.java)
        } else {
            null
        }
    }

    /**
     * Unlike getConfigListByType, this stops at the first entry whose type equals key.
     */
    fun getConfigByType(key: String): ConfigListBean? {
        val configList = getAccountConfig()?.configList ?: return null
        configList.forEach {
            if (it.type == key) {
                return it
            }
        }
        return null
    }

    fun getUcAccount(): UcAccountBean? {
        return getAccountConfig()?.ucAccount
    }


    companion object {

        val instance: DBAccountConfigHelper by lazy { DBAccountConfigHelper() }
    }

}

/*
 * Describes an available app version, and versionNum turns the versionNo text into a number for
 * comparison.
 */
package com.velmenia.live.data.been

data class VersionBean(
        val updateType:Int = 0,
        val versionNo: String? = null,
        val remark: String? = null,
        val signUpdateType:Int = 0,
        val title: String? = null,
        val linkUrl:String? = null,
        val versionStartTime: String? = null
){
        val versionNum: Int
                get() {
                        // A null versionNo yields 0 directly; text that is not a whole number,
                        // such as "1.2.0", throws, is printed, and also yields 0.
                        return try {
                                versionNo?.toInt() ?: 0
                        } catch (e: Exception) {
                                e.printStackTrace()
                                0
                        }
                }
}

/*
 * Builds one-line diagnostic strings for a live room, each value wrapped in brackets after its
 * label. The first three functions share one layout and differ only in the event name;
 * audienceDecodedLog records user ids instead, printing null for a missing pkUserId.
 */
package app.live

object LiveLogFormatter {
    fun crossingTimeLog(roomNo: Int, state: Int, code: Int, events: String): String =
        "Android_roomNo[$roomNo]_CrossingTimeToLong(10sec)_state[$state]_code[$code]_events[$events]"

    fun crossChannelLog(roomNo: Int, state: Int, code: Int, events: String): String =
        "Android_roomNo[$roomNo]_crossChannelSDKResponse_state[$state]_code[$code]_events[$events]"

    fun wheelTrainingClosedLog(roomNo: Int, state: Int, code: Int, events: String): String =
        "Android_roomNo[$roomNo]_wheelTrainingByPKClosed_state[$state]_code[$code]_events[$events]"

    fun audienceDecodedLog(roomNo: Int, selfId: Int, ownerId: Int, pkUserId: Int?): String =
        "Android_roomNo[$roomNo]_AudienceDecodedTimeToLong(10sec)_selfId[$selfId]_ownerId[$ownerId]_pkUserId[$pkUserId]"
}

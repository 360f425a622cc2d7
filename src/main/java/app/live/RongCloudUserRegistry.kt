/*
 * Keeps a single shared list of distinct user id strings and publishes its size through
 * countLiveData. addUser and removeUser post the new count only when the list actually changes, so
 * a duplicate add or an unknown remove does nothing. clearUsers sets the value to null directly
 * instead of posting, and getUserIds hands out a copy.
 */
package app.live


/**
 * 记录融云用户 ID，并发布数量变化
 */
object RongCloudUserRegistry {

    private val rongCloudUserIds = arrayListOf<String>()

    val countLiveData = LiveDataHolder<Int?>()

    fun addUser(rongCloudUserId: String)
    {
        if(!rongCloudUserIds.contains(rongCloudUserId)){
            rongCloudUserIds.add(rongCloudUserId)

            notifyCountChanged()
        }
    }

    fun removeUser(rongCloudUserId: String)
    {
        if(rongCloudUserIds.contains(rongCloudUserId))
        {
            rongCloudUserIds.remove(rongCloudUserId)
            notifyCountChanged()
        }
    }

    fun containsUser(rongCloudUserId: String):Boolean {
        return rongCloudUserIds.contains(rongCloudUserId)
    }

    private fun notifyCountChanged() {
        countLiveData.postValue(rongCloudUserIds.size)
    }

    fun clearUsers() {
        rongCloudUserIds.clear()
        countLiveData.value = null
    }

    fun getUserCount(): Int
    {
        return rongCloudUserIds.size
    }

    fun getUserIds():List<String>{
        return rongCloudUserIds.toList()
    }
}

/*
 * Holds sign level and name, experience totals and limits, and a task list. Every field has a
 * default, so a no-argument instance gets four TaskList entries, with only the first marked done.
 */
package com.velmenia.live.data.been

data class FansGroupContent(
        var id: Int? = 0,
        var signLevel: Int? = 10,
        var signName: String? = "小可爱",
        var expAccount: Int? = 360,
        var expTodayAccount: Int? = 100,
        var expTodayLimit: Int? = 1000,
        var expLevelAccount: Int? = 100,
        var expLevelLimit: Int? = 240,
        var taskList: List<TaskList>? = listOf(
                TaskList(isDone = true),
                TaskList(),
                TaskList(),
                TaskList()
        )
)

/*
 * Describes one task entry whose fields are all nullable but default to placeholder sample
 * content.
 */
package com.velmenia.live.data.been

data class TaskList(
        var id: Int? = 0,
        var icon : String? = "https://avatar.example/A/2/3/3_sample.jpg",
        var title : String? = "任务标题",
        var content : String? = "任务获得100exp",
        var exp : Int? = 100,
        var isDone : Boolean? = false
)

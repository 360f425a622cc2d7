/*
 * Holds one task's progress value, jump target, description, icon, name and tag, all required.
 */
package com.velmenia.live.data.been

data class TaskDto(
var doneValue:Int,
var jumpTo:String,
var taskDesc:String,
var taskIcon:String,
var taskName:String,
var taskTag:String

)

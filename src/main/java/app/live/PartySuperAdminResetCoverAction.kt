/*
 * A redux action whose only content is a room number.
 */
package app.live

import org.rekotlin.Action

data class PartySuperAdminResetCoverAction(val roomNo: Int) : Action

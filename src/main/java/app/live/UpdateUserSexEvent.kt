/*
 * Event value that carries one UserBean; equality compares that user.
 */
package app.live

import com.velmenia.live.data.been.UserBean

data class UpdateUserSexEvent(val user: UserBean)

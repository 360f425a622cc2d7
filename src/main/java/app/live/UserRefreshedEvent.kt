/*
 * Carries a refreshed UserBean; as a data class, events compare equal by user.
 */
package app.live

import com.velmenia.live.data.been.UserBean

data class UserRefreshedEvent(val user: UserBean)

/*
 * Immutable event wrapping a single sign-in info payload, compared by value.
 */
package app.live

import com.velmenia.live.data.been.SignInfoBean

data class CheckSignEvent(val data: SignInfoBean)

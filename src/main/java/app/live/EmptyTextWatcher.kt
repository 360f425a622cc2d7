/*
 * Implements TextWatcher with empty before- and on-change callbacks, so subclasses need only
 * afterTextChanged.
 */
package app.live

import android.text.TextWatcher

abstract class EmptyTextWatcher : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

}

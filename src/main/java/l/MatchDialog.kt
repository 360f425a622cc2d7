package l

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import com.velmenia.live.R

/** The square's matching dialog: it tells the member that a match is being looked for. */
class MatchDialog(context: Context) : Dialog(context) {

    class Builder(private val context: Context) {
        fun createWith(): MatchDialog = MatchDialog(context).apply {
            setContentView(TextView(context).apply { setText(R.string.square_matching) })
        }
    }
}

/*
 * Binds one LivePKSeasonInfo into a RecyclerView row. On each bind it looks up every TextView by
 * id and writes formatted text into it. The row's tag is set to the bound object.
 */
package app.live

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velmenia.live.R
import com.velmenia.live.data.been.live.pk.LivePKSeasonInfo
import kotlinx.android.extensions.LayoutContainer

/**
 * Shows one PK season row: period, wins, total matches, win rate and income; missing values show "--".
 */
internal class PkSeasonViewHolder(
    override val containerView: View
) : RecyclerView.ViewHolder(containerView), LayoutContainer {

    @SuppressLint("SetTextI18n")
    fun bindSeason(info: LivePKSeasonInfo) = itemView.let { v ->
        v.tag = info

        // The period appears only when both timestamps exist, as two formatMonthDay results joined
        // by "-".
        info.seasonStartTime?.let { start ->
            info.seasonEndTime?.let { end ->
                containerView.findViewById<TextView>(R.id.time).text =
                    "${DateFormatUtils.formatMonthDay(start)}-${DateFormatUtils.formatMonthDay(end)}"
            }
        } ?: let {
            // Reached when either timestamp is null. A missing end makes the inner let yield null,
            // which falls through the elvis the same way a missing start does.
            containerView.findViewById<TextView>(R.id.time).text = "--"
        }
        containerView.findViewById<TextView>(R.id.win).text = info.winNumber?.toString() ?: "--"
        containerView.findViewById<TextView>(R.id.total).text = info.totalNumber?.toString() ?: "--"
        // The percent sign is appended to the value's string form with no rounding here, so 45
        // shows as "45%".
        containerView.findViewById<TextView>(R.id.winRate).text = info.winRate?.let {
            "$it%"
        } ?: "--"

        // The income is converted with toInt() before formatting, so the formatter only ever sees
        // an Int.
        containerView.findViewById<TextView>(R.id.coins).text =
            info.totalIncome?.toInt()?.let { IncomeFormatter.formatIncome(it) } ?: "--"
    }
}

/*
 * A grid of face effects, one text cell for each EffectEnum entry. BeautyParams.effect holds the
 * chosen name and decides which cell is highlighted. A tap updates it and the renderer, then
 * redraws the grid.
 */
package app.live

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.faceunity.FURenderer
import com.faceunity.fulivedemo.entity.EffectEnum

/**
 * The face-effect grid of the effect dialog: one cell per effect, the current one highlighted. A
 * tap stores the effect in BeautyParams and sets it on the renderer.
 */
class EffectFilterAdapter(private val context: Context, private val renderer: FURenderer) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These names, taken in enum order, are both each cell's label and the key passed back to
     * EffectEnum.getEffectByEffectName.
     */
    private val effects = EffectEnum.values().map { it.bundleName() }

    override fun getItemCount(): Int = effects.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This converts 64 dp to pixels. At density 3.0, each cell is 192 px tall.
        val size = (64 * context.resources.displayMetrics.density).toInt()
        val cell = TextView(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size)
            gravity = Gravity.CENTER
        }
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val name = effects[position]
        (holder.itemView as TextView).apply {
            text = name
            // The highlight comes from the stored name rather than from a position, so it matches
            // whatever was stored before the grid opened.
            setTextColor(if (name == BeautyParams.effect) Color.parseColor("#32CEFE") else Color.WHITE)
            setOnClickListener {
                BeautyParams.effect = name
                renderer.setEffect(EffectEnum.getEffectByEffectName(name))
                // All cells are rebound so the earlier highlight is cleared.
                notifyDataSetChanged()
            }
        }
    }
}

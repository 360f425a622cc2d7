package app.live

import android.graphics.Color
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.faceunity.FURenderer

/**
 * The filter row of the beauty dialog: one cell per filter, the selected one highlighted. A tap
 * selects the filter, stores it in BeautyParams and applies it to the renderer.
 */
class FilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val filterList = listOf("origin", "bailiang1", "fennen1", "xiaoqingxin1", "lengsediao1", "nuansediao1").map { Filter(it) }

    private var renderer: FURenderer? = null

    /** Starts at the stored filter, or 0 (origin) when it is not in the list. */
    private var selected = filterList.indexOfFirst { it.filterName() == BeautyParams.filterName }.coerceAtLeast(0)

    fun setFuRenderer(renderer: FURenderer) {
        this.renderer = renderer
    }

    fun getSelectedPosition(): Int = selected

    fun setSelectedPosition(position: Int) {
        selected = position
    }

    override fun getItemCount(): Int = filterList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val size = (64 * parent.resources.displayMetrics.density).toInt()
        val cell = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(size, size)
            gravity = Gravity.CENTER
        }
        return object : RecyclerView.ViewHolder(cell) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val filter = filterList[position]
        (holder.itemView as TextView).apply {
            text = filter.filterName()
            setTextColor(if (position == selected) Color.parseColor("#32CEFE") else Color.WHITE)
            setOnClickListener {
                val pos = holder.adapterPosition
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener
                selected = pos
                BeautyParams.filterName = filterList[pos].filterName()
                renderer?.setFilterName(filterList[pos].filterName())
                notifyDataSetChanged()
            }
        }
    }
}

/*
 * Builds the beauty rows in code, one label and one 0–100 slider for each entry of levels, and
 * writes user moves straight into BeautyParams. Each Level pairs a label resource with a getter
 * and a setter on one BeautyParams field, so a row reads and writes its field without knowing
 * which field it is. After a user move, the whole BeautyParams set is applied to the renderer, if
 * setFuRenderer has supplied one.
 */
package app.live

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.faceunity.FURenderer
import com.velmenia.live.R

/**
 * The beauty list of the beauty dialog: one slider (0..100) per BeautyParams level. Moving a
 * slider stores the level and applies all params to the renderer.
 */
class BeautyAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class Level(val label: Int, val get: () -> Float, val set: (Float) -> Unit)

    private val levels = listOf(
        Level(R.string.beauty_blur_level, { BeautyParams.blurLevel }, { BeautyParams.blurLevel = it }),
        Level(R.string.beauty_color_level, { BeautyParams.colorLevel }, { BeautyParams.colorLevel = it }),
        Level(R.string.beauty_cheek_thinning, { BeautyParams.cheekThinning }, { BeautyParams.cheekThinning = it }),
        Level(R.string.beauty_eye_enlarging, { BeautyParams.eyeEnlarging }, { BeautyParams.eyeEnlarging = it })
    )

    /**
     * Null until setFuRenderer is called; moves made before then still change BeautyParams and
     * take effect with the first move after a renderer is set.
     */
    private var renderer: FURenderer? = null

    fun setFuRenderer(renderer: FURenderer) {
        this.renderer = renderer
    }

    override fun getItemCount(): Int = levels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val row = LinearLayout(parent.context).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(TextView(parent.context), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            // Weights 1 and 3 give the label a quarter of the row's width and the slider three
            // quarters.
            addView(SeekBar(parent.context).apply { max = 100 }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 3f))
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val level = levels[position]
        val row = holder.itemView as LinearLayout
        (row.getChildAt(0) as TextView).setText(level.label)
        val seekBar = row.getChildAt(1) as SeekBar
        seekBar.setOnSeekBarChangeListener(null)
        // A level of 0.705 shows as 70, because multiplying by 100 and calling toInt truncates.
        seekBar.progress = (level.get() * 100).toInt()
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                if (!fromUser) return
                // Progress 70 stores 0.7; changes made by code are ignored by the check above.
                level.set(progress / 100f)
                renderer?.let { BeautyParams.apply(it) }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }
}

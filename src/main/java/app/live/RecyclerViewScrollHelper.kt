/*
 * Tells whether a RecyclerView shows its first item flush with its top edge. An empty view counts
 * as at top and a first child above the top edge counts as not; otherwise the layout manager
 * decides. Linear managers compare the first fully visible position with 0, and staggered grids
 * check the first position of each span.
 */
package app.live

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

object RecyclerViewScrollHelper {
  fun isAtTop(recyclerView: RecyclerView): Boolean {
    // 如果RecyclerView没有子项，那么我们认为已经滑到（就是）最顶部
    if (recyclerView.childCount == 0) return true

    // 如果第一个子项的顶部在RecyclerView上方，则没有滑到顶部
    recyclerView.getChildAt(0).let {
      // A negative top means the first laid-out child is partly scrolled off, so, for example, top
      // -12 gives false whatever that child's adapter position is.
      if (it.top < 0) return false
    }

    // 根据LayoutManager类型获取第一个可见项目的位置
    when (val layoutManager = recyclerView.layoutManager) {
      is LinearLayoutManager -> {
        val firstVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()

        // 如果第一个可见项目未找到，那么我们将在此处进行简单判断
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
          // NO_POSITION means no item is fully visible, as with one item taller than the list, so
          // the first partly visible item decides instead.
          return layoutManager.findFirstVisibleItemPosition() == 0
        }

        // 如果第一个可见项目是第一个项目，则我们认为已经滑到顶部
        return firstVisibleItemPosition == 0
      }

      is StaggeredGridLayoutManager -> {
        val firstVisibleItemPositions = layoutManager.findFirstCompletelyVisibleItemPositions(null)
        var allNoPosition = true

        // 检查是否有任何一个可见的项目是第一个项目
        for (position in firstVisibleItemPositions) {
          if (position == 0) {
            // 只需要检查是否有任何一个是第一个项目即可
            return true
          }
          if (position != RecyclerView.NO_POSITION) {
            allNoPosition = false
          }
        }

        // 如果我们没有找到位置，那么我们将在这里进行一次简单的检查
        if (allNoPosition) {
          // Reached only when no span has a fully visible item; then any span whose first partly
          // visible item is 0 counts as top.
          val positions = layoutManager.findFirstVisibleItemPositions(null)
          for (position in positions) {
            if (position == 0) {
              return true
            }
          }
        }
      }
    }

    // Also the result for any other or null layout manager, and for a staggered grid where no span
    // starts at position 0.
    return false
  }

}

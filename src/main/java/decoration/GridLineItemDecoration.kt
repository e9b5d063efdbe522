/*
 * Draws solid grid lines around RecyclerView cells. getItemOffsets reserves the gap and onDraw
 * paints it.
 */
package decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

/** Grid lines [width] px wide in [color], right of and below each cell. */
class GridLineItemDecoration(private val width: Int, color: Int) : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { this.color = color }

    /**
     * Reserves [width] px right of and below every cell, so lines sit in the gaps and never cover
     * content.
     */
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) =
        outRect.set(0, 0, width, width)

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // Only children currently laid out are drawn. Recycled, off-screen cells get no lines.
        for (child in parent.children) {
            // This is the vertical strip right of the cell, including the bottom-right corner.
            // With width 2, right 100, top 0 and bottom 50, it fills x 100..102 and y 0..52.
            c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + width).toFloat(), (child.bottom + width).toFloat(), paint)
            // This is the horizontal strip under the cell, from left to right. The corner is
            // already painted by the strip above.
            c.drawRect(child.left.toFloat(), child.bottom.toFloat(), child.right.toFloat(), (child.bottom + width).toFloat(), paint)
        }
    }
}

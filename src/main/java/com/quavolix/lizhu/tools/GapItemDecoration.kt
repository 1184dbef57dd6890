/*
 * Gives each grid item dp-based padding, turned into pixels on every layout pass, so that columns
 * are evenly spaced. The Builder collects the interval, top, bottom and span values and copies
 * them into a decoration built through the private constructor. getItemOffsets reads the item's
 * column from GridLayoutManager layout params, so the RecyclerView needs a GridLayoutManager.
 */
package com.quavolix.lizhu.tools

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.View

class GapItemDecoration private constructor(private val context: Context) : RecyclerView.ItemDecoration() {

    private var interval: Int = 0
    private var top: Int = 0
    private var bottom: Int = 0

    private var span = 2

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // The cast works only with GridLayoutManager items; other layout managers throw
        // ClassCastException here.
        val spanIndex = (view.layoutParams as GridLayoutManager.LayoutParams).spanIndex
        val side = dp2px(interval, context)
        val top = dp2px(top, context)
        val bottom = dp2px(bottom, context)
        when {
            // Outer columns get the full gap on the outside and half on the inside, so every gap
            // between columns adds up to one full gap. For example, with span 3 and 20px: column 0
            // gets left 20 and right 10, column 1 gets 10 and 10, and column 2 gets 10 and 20.
            spanIndex == span - 1 -> {
                outRect.left = side / 2
                outRect.right = side
            }
            // With span 2, the range 1..0 is empty, so only the first and last branches apply.
            spanIndex in 1..(span - 2) -> {
                outRect.left = side / 2
                outRect.right = side / 2
            }
            else -> {
                outRect.right = side / 2
                outRect.left = side
            }
        }
        outRect.top = top
        outRect.bottom = bottom
    }

    /**
     * dp转化成px
     */
    private fun dp2px(dip: Int, context: Context): Int {
        // applyDimension returns a float and toInt truncates it, so 3dp at density 1.5 gives 4.5,
        // which becomes 4px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip.toFloat(), context.resources.displayMetrics).toInt()
    }

    /**
     * The defaults are zero gaps and 2 columns, and each setter returns this for chaining.
     */
    class Builder(private val context: Context) {
        private var interval = 0
        private var top = 0
        private var bottom = 0
        private var span = 2

        fun interval(interval: Int): Builder {
            this.interval = interval
            return this
        }

        fun top(top: Int): Builder {
            this.top = top
            return this
        }

        fun bottom(bottom: Int): Builder {
            this.bottom = bottom
            return this
        }

        fun span(span: Int): Builder {
            this.span = span
            return this
        }

        fun create(): GapItemDecoration {
            val decoration = GapItemDecoration(context)
            decoration.interval = this.interval
            decoration.bottom = this.bottom
            decoration.top = this.top
            decoration.span = span
            return decoration
        }
    }
}

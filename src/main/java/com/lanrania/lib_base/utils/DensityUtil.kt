/*
 * Converts dp to whole pixels, rounding to nearest: 10dp at density 2.75 gives 28.
 */
package com.lanrania.lib_base.utils

import android.content.Context

object DensityUtil {

    fun dp2px(context: Context, dp: Float): Int =
        (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}

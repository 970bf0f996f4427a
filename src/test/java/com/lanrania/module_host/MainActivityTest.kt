/*
 * Checks that MainActivity's tab strip shows three named tabs with the pager on the first, and
 * that tapping the second tab moves the pager to page 1.
 */
package com.lanrania.module_host

import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.lanrania.testing.OfficeTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class MainActivityTest : OfficeTestSupport() {
    @Test
    fun showsThreeTabsAndSwitchesOnTap() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        val strip = activity.findViewById<ViewGroup>(R.id.magicIndicator)
        val names = mutableListOf<TextView>()
        // Walks the strip depth-first and collects tab-name TextViews in layout order, however
        // deeply each tab nests them.
        fun collect(group: ViewGroup) {
            for (i in 0 until group.childCount) {
                val child = group.getChildAt(i)
                if (child is TextView && child.id == R.id.tvTabName) names += child
                if (child is ViewGroup) collect(child)
            }
        }
        collect(strip)
        assertEquals(listOf("首页", "模板", "文档"), names.map { it.text.toString() })
        assertEquals(0, pager.currentItem)
        (names[1].parent as android.view.View).let { tab ->
            var view = tab
            // The click listener sits on some container above the name text, so the loop climbs
            // parents until it finds one.
            while (!view.hasOnClickListeners()) view = view.parent as android.view.View
            view.performClick()
        }
        assertEquals(1, pager.currentItem)
    }
}

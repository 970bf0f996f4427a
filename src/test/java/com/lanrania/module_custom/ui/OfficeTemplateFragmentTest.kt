/*
 * Checks the template tab inside MainActivity: its doc-type tabs, hot words, category chips,
 * paging and opening a template. The tab is reached by switching the host ViewPager to page 1, and
 * assertions read the fragment's binding. The server pages by ten, so the 25 excel templates
 * arrive as pages of 10, 10 and 5, and changing category or doc type starts again from the first
 * page.
 */
package com.lanrania.module_custom.ui

import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.lanrania.module_custom.office.OfficeLoadingActivity
import com.lanrania.module_custom.office.OfficeLoadingTask
import com.lanrania.module_host.MainActivity
import com.lanrania.module_host.R as HostR
import com.lanrania.testing.OfficeTestSupport
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPopupMenu
import java.time.Duration

class OfficeTemplateFragmentTest : OfficeTestSupport() {
    private lateinit var fragment: OfficeTemplateFragment
    /**
     * Read through fragment each time, so it follows the fragment found by the latest
     * openTemplateTab.
     */
    private val b get() = fragment.binding
    private val rv: RecyclerView get() = b.rvTemplates

    private fun openTemplateTab(): MainActivity {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<ViewPager>(HostR.id.viewPager).currentItem = 1
        fragment = activity.supportFragmentManager.fragments.filterIsInstance<OfficeTemplateFragment>().single()
        // The first page holds 10 of the 25 excel templates.
        waitUntil("first page") { rv.adapter!!.itemCount == 10 && b.tvTemplateResultCount.text == "25 个" }
        return activity
    }

    private fun chips() = (0 until b.llCategories.childCount).map { (b.llCategories.getChildAt(it) as TextView).text.toString() }

    /**
     * Child 0 of the hot-search row is skipped; each later child is a group whose second child
     * shows the word.
     */
    private fun hotWords() = (1 until b.llHotSearch.childCount).map {
        ((b.llHotSearch.getChildAt(it) as ViewGroup).getChildAt(1) as TextView).text.toString()
    }

    @Test
    fun templateTabShowsConfigPagesAndOpensTemplate() {
        val activity = openTemplateTab()
        assertEquals(listOf("表格模板", "文档模板", "PPT模板"), (0..2).map { b.llDocTypes.getTabAt(it)!!.contentDescription })
        assertEquals(0, b.llDocTypes.selectedTabPosition)
        assertEquals(listOf("报表", "考勤", "工资"), hotWords())
        // Chips are numbered with a line break before the name; the fourth, 更多, opens a popup.
        assertEquals(listOf("01\n全部", "02\n财务报表", "03\n人事管理", "04\n更多"), chips())
        assertEquals("全部表格模板", b.tvTemplateResultTitle.text.toString())

        // Each load-more adds one page, 10 to 20 and then 20 to 25, and the looper is advanced two
        // seconds before the next request.
        for (count in listOf(20, 25)) {
            b.refreshTemplates.autoLoadMore()
            waitUntil("page of $count") { rv.adapter!!.itemCount == count }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        }
        // autoLoadMore returns false once all 25 are shown.
        assertFalse("no next page after 25", b.refreshTemplates.autoLoadMore())

        setVip(true)
        // Lays out the list so the first view holder exists to be clicked.
        rv.measure(0, 0); rv.layout(0, 0, 1000, 20000)
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(OfficeLoadingActivity::class.java.name, started.component!!.className)
        assertEquals("月度财务报表", (started.getParcelableExtra<OfficeLoadingTask>("extra_task") as OfficeLoadingTask.TemplateFile).template.title)
    }

    @Test
    fun categoriesMorePopupAndDocTypeTabNarrowTheList() {
        openTemplateTab()
        b.llCategories.getChildAt(1).performClick()
        // 财务报表 has 5 templates, all on one page.
        waitUntil("category") { b.tvTemplateResultCount.text == "5 个" && rv.adapter!!.itemCount == 5 }
        assertEquals("财务报表", b.tvTemplateResultTitle.text.toString())

        b.llCategories.getChildAt(3).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        assertEquals(listOf("销售统计", "项目计划", "仓储物流"), (0 until popup.menu.size()).map { popup.menu.getItem(it).title.toString() })
        // Choosing a popup category loads it and relabels the fourth chip with its name, keeping
        // the number.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.getItem(2))
        waitUntil("more category") { b.tvTemplateResultTitle.text == "仓储物流" && b.tvTemplateResultCount.text == "5 个" }
        assertEquals("04\n仓储物流", chips()[3])

        b.llDocTypes.getTabAt(1)!!.select()
        // Switching to the word tab resets the category to 全部, swaps the hot words and loads the
        // first 10 of 12.
        waitUntil("word list") { b.tvTemplateResultCount.text == "12 个" && rv.adapter!!.itemCount == 10 }
        assertEquals("全部文档模板", b.tvTemplateResultTitle.text.toString())
        assertEquals(listOf("简历", "合同", "总结"), hotWords())
        assertEquals("01\n全部", chips()[0])
    }

    @Test
    fun loadMoreInterruptedByChipTapLetsLaterPullAppend() {
        openTemplateTab()
        // The server answers nothing while the test holds it, so the chip tap lands mid-request.
        synchronized(server) {
            b.refreshTemplates.autoLoadMore()
            // Waits until the refresh layout reports Loading, so the request is outstanding when
            // the chip is tapped.
            waitUntil("load-more sent") { b.refreshTemplates.state == RefreshState.Loading }
            b.llCategories.getChildAt(1).performClick()
        }
        // The held page must not be added to the category list, which shows only its own 5.
        waitUntil("category") { b.tvTemplateResultCount.text == "5 个" && rv.adapter!!.itemCount == 5 }
        b.llCategories.getChildAt(0).performClick()
        waitUntil("all again") { b.tvTemplateResultCount.text == "25 个" && rv.adapter!!.itemCount == 10 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        b.refreshTemplates.autoLoadMore()
        // After returning to 全部, a later pull still appends the next page, growing 10 to 20.
        waitUntil("next page") { rv.adapter!!.itemCount == 20 }
    }
}

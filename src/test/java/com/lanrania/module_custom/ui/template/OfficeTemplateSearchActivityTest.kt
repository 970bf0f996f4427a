/*
 * Robolectric tests of the template search screen, talking to the in-process server from
 * OfficeTestSupport. One test reaches the screen from a hot word on the main screen's template
 * tab, then taps a result. The other starts the screen directly to check the failure state, a
 * retry and the empty state. Each test rebuilds the started screen from its recorded intent, and
 * because results arrive off the main thread, every check goes through waitUntil.
 */
package com.lanrania.module_custom.ui.template

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lanrania.module_custom.R
import com.lanrania.module_custom.office.OfficeDemoConfig
import com.lanrania.module_custom.office.OfficeLoadingActivity
import com.lanrania.module_custom.office.OfficeLoadingTask
import com.lanrania.module_custom.ui.OfficeTemplateFragment
import com.lanrania.module_host.MainActivity
import com.lanrania.testing.OfficeTestSupport
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class OfficeTemplateSearchActivityTest : OfficeTestSupport() {
    private fun open(intent: Intent) = Robolectric.buildActivity(OfficeTemplateSearchActivity::class.java, intent).setup().get()
    private val OfficeTemplateSearchActivity.list get() = findViewById<RecyclerView>(R.id.rvSearchTemplates)
    /**
     * Reads the titles from the adapter's data rather than from bound views, so it works before
     * any layout.
     */
    private val OfficeTemplateSearchActivity.titles get() = (list.adapter as OfficeTemplateAdapter).data.map { it.title }
    private val OfficeTemplateSearchActivity.state get() = findViewById<TextView>(R.id.tvSearchState).text

    @Test
    fun hotWordOpensSearchWithResultsAndTapOpensLoading() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<OfficeTemplateFragment>().single()
        // The hot-word row fills in asynchronously, and the test taps its second child only after
        // all four are present.
        waitUntil("hot words") { fragment.binding.llHotSearch.childCount == 4 }
        fragment.binding.llHotSearch.getChildAt(1).performClick()
        val search = open(shadowOf(main).nextStartedActivity)
        waitUntil("results") { search.list.adapter!!.itemCount > 0 }
        assertEquals(listOf("月度财务报表", "年度收支报表", "季度销售报表"), search.titles)

        // The tap is made with VIP on, and the test checks only that it opens the loading screen
        // with a TemplateFile task for the tapped row.
        setVip(true)
        search.list.measure(0, 0); search.list.layout(0, 0, 1000, 5000)
        search.list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val started = shadowOf(search).nextStartedActivity
        assertEquals(OfficeLoadingActivity::class.java.name, started.component!!.className)
        assertEquals("年度收支报表", (started.getParcelableExtra<OfficeLoadingTask>("extra_task") as OfficeLoadingTask.TemplateFile).template.title)
    }

    @Test
    fun emptyAndFailedSearchStates() {
        val app = RuntimeEnvironment.getApplication()
        // Points the app at a base URL where the test expects the search request to fail.
        OfficeDemoConfig.baseUrl = "http://127.0.0.1:1/"
        OfficeTemplateSearchActivity.start(app, "简历", OfficeTemplateFragment.DOC_TYPE_WORD)
        val failed = open(shadowOf(app).nextStartedActivity)
        waitUntil("failure") { failed.state == "搜索失败，点击重试" }
        // The server URL is restored before tapping the state text, so the retry reaches the
        // server.
        OfficeDemoConfig.baseUrl = server.baseUrl()
        failed.findViewById<TextView>(R.id.tvSearchState).performClick()
        waitUntil("retry results") { failed.list.adapter!!.itemCount > 0 }
        assertEquals(listOf("应届生求职简历", "设计师个人简历", "英文简历 Resume"), failed.titles)

        // A keyword that matches no template must end in the empty-state text rather than in a
        // list.
        OfficeTemplateSearchActivity.start(app, "不存在的模板", OfficeTemplateFragment.DOC_TYPE_EXCEL)
        val empty = open(shadowOf(app).nextStartedActivity)
        waitUntil("empty") { empty.state == "没有找到相关模板" }
    }
}

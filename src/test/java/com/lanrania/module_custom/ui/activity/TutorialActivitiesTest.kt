/*
 * Robolectric tests that open the tutorial screens through their static start helpers and check
 * what they show. launch runs a helper against one set-up host activity, then builds the target
 * activity from the intent the host recorded, so the screen gets exactly the extras the helper
 * wrote. The article test covers raw HTML, a JSON link, JSON content that must be escaped, and
 * malformed input. The video test covers the course list, tapping a row, a chosen start item and a
 * missing course file.
 */
package com.lanrania.module_custom.ui.activity

import android.app.Activity
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.lanrania.module_custom.R
import com.lanrania.module_custom.databinding.ItemVideoContentLayoutBinding
import com.lanrania.testing.OfficeTestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class TutorialActivitiesTest : OfficeTestSupport() {
    /**
     * Built once per test and reused by every launch in it, since JUnit makes a new test instance
     * for each test method.
     */
    private val host by lazy { Robolectric.buildActivity(FragmentActivity::class.java).setup().get() }

    private fun <T : Activity> launch(type: Class<T>, start: (FragmentActivity) -> Unit): T {
        start(host)
        // nextStartedActivity removes the oldest recorded intent, so each launch takes the intent
        // its own start call produced.
        return Robolectric.buildActivity(type, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun article(start: (FragmentActivity) -> Unit) = launch(ArticleDetailsActivity::class.java, start)
    /**
     * The shadow only records what the WebView was told to load, which is what the assertions
     * read.
     */
    private fun web(activity: Activity) = shadowOf(activity.findViewById<WebView>(R.id.webView))

    @Test
    fun articleShowsHtmlUrlOrEscapedJsonAndRejectsBadInput() {
        val html = article { ArticleDetailsActivity.startHtml(it, "入门", "<h1>你好</h1>") }
        assertEquals("入门", html.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("<h1>你好</h1>", web(html).lastLoadDataWithBaseURL.data)

        val linked = article { ArticleDetailsActivity.start(it, """{"title":"链接","url":"https://example.com/a"}""") }
        assertEquals("https://example.com/a", web(linked).lastLoadedUrl)

        val inline = article { ArticleDetailsActivity.start(it, """{"title":"标题","content":"<b>加粗</b>","tutorial":"步骤"}""") }
        val page = web(inline).lastLoadDataWithBaseURL.data
        // Inline content must reach the page HTML-escaped, so the raw tag is absent, while the
        // tutorial text still appears.
        assertTrue(page.contains("&lt;b&gt;加粗&lt;/b&gt;") && !page.contains("<b>") && page.contains("步骤"))

        val bad = article { ArticleDetailsActivity.start(it, "{not json") }
        assertEquals("教程内容无效", ShadowToast.getTextOfLatestToast())
        assertTrue(bad.isFinishing)
    }

    @Test
    fun videoCourseListsPlaysAndSwitches() {
        val activity = launch(VideoPlayActivity::class.java) { VideoPlayActivity.start(it, 0) }
        val list = activity.binding.rvContent
        assertEquals(5, list.adapter!!.itemCount)
        assertEquals("https://example.com/office-course/videos/basic-01.mp4", activity.binding.videoPlayer.playUrl)
        // Without a measure and layout pass the RecyclerView binds no rows and
        // findViewHolderForAdapterPosition returns null.
        list.measure(0, 0); list.layout(0, 0, 1000, 5000)
        val row = list.findViewHolderForAdapterPosition(3)!!.itemView
        assertEquals("时长 07:08", ItemVideoContentLayoutBinding.bind(row).tvViews.text.toString())
        row.performClick()
        assertEquals("https://example.com/office-course/videos/advanced-01.mp4", activity.binding.videoPlayer.playUrl)
        assertEquals("常用函数：求和、平均值与条件统计", activity.binding.tvTitle.text.toString())

        // Start index 4 plays the same video as the fifth row, and the screen stays open.
        val selected = launch(VideoPlayActivity::class.java) { VideoPlayActivity.start(it, 4) }
        assertEquals("https://example.com/office-course/videos/advanced-02.mp4", selected.binding.videoPlayer.playUrl)
        assertFalse(selected.isFinishing)

        // A course file that cannot be loaded shows a toast and finishes the screen.
        launch(VideoPlayActivity::class.java) { VideoPlayActivity.start(it, 0, "missing_course.json") }.let { assertTrue(it.isFinishing) }
        assertEquals("课程数据加载失败", ShadowToast.getTextOfLatestToast())
    }
}

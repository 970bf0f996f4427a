/*
 * Exercises the home screen inside MainActivity: the template shortcut buttons, the new-file
 * sheet, the hot template strip and the open-files sheet. Sheets are reached through the latest
 * shown dialog and their rows are found by visible text. Paths that open a document are checked by
 * the OfficeLoadingTask carried in the Intent to OfficeLoadingActivity. Where a task is run to the
 * end, the loading screen is built from that Intent and the outcome is read back from the demo
 * server's file list and download URL.
 */
package com.lanrania.module_custom.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.lanrania.module_custom.R
import com.lanrania.module_custom.office.OfficeDemoApi
import com.lanrania.module_custom.office.OfficeDemoConfig
import com.lanrania.module_custom.office.OfficeEditorActivity
import com.lanrania.module_custom.office.OfficeFileBrowserActivity
import com.lanrania.module_custom.office.OfficeLoadingActivity
import com.lanrania.module_custom.office.OfficeLoadingTask
import com.lanrania.module_custom.ui.template.HomeTemplateAdapter
import com.lanrania.module_custom.ui.template.OfficeTemplateAdapter
import com.lanrania.module_host.MainActivity
import com.lanrania.testing.OfficeTestSupport
import java.io.File
import java.net.ServerSocket
import java.net.URL
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class HomeFragmentTest : OfficeTestSupport() {
    private lateinit var activity: MainActivity

    /**
     * Keeps the built activity in the field so click, sheet lookups and startedTask all work on
     * it.
     */
    private fun startMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { activity = it }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick()

    /**
     * Decor view of the most recently shown dialog, where a bottom sheet's content lives.
     */
    private fun sheet(): View = ShadowDialog.getLatestDialog().window!!.decorView

    /**
     * Depth-first search that returns the first view, parent before children, for which match is
     * true, or null if none.
     */
    private fun find(root: View, match: (View) -> Boolean): View? {
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    private fun tapText(text: String) {
        var view = find(sheet()) { it is TextView && it.text.toString() == text }!!
        // The label often has no listener itself, so the walk climbs to the nearest ancestor that
        // handles clicks; it fails with a cast error if it passes the root without finding one.
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        // Runs the work the click posted to the main looper before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startedTask(): Pair<Intent, OfficeLoadingTask> {
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(OfficeLoadingActivity::class.java.name, intent.component?.className)
        // Takes the queued Intent, so each call consumes one started activity.
        return intent to intent.getParcelableExtra<OfficeLoadingTask>("extra_task")!!
    }

    private fun homeTemplates() = activity.findViewById<RecyclerView>(R.id.rvHomeTemplates).adapter as HomeTemplateAdapter

    @Test
    fun templateButtonOpensTemplateTabWithThatDocType() {
        startMain()
        val templates = activity.findViewById<RecyclerView>(R.id.rvTemplates).adapter as OfficeTemplateAdapter
        // The template list first fills with the default excel templates; the word shortcut must
        // then replace them.
        waitUntil("excel templates") { templates.data.isNotEmpty() }
        click(R.id.btnTemplateWord)
        // Page 1 of the host ViewPager is the template tab.
        assertEquals(1, activity.findViewById<ViewPager>(com.lanrania.module_host.R.id.viewPager).currentItem)
        // Template tabs run 表格, 文档, PPT.
        assertEquals(1, activity.findViewById<TabLayout>(R.id.llDocTypes).selectedTabPosition)
        waitUntil("word templates") { templates.data.isNotEmpty() && templates.data.all { it.type == "word" } }
        assertEquals("w01", templates.data.first().id)
    }

    @Test
    fun newFileSheetCreatesFileAndOpensEditor() {
        login()
        setVip(true)
        startMain()
        click(R.id.btnNewExcel)
        // Worked example: " 季度:汇总.txt " typed for a new excel file becomes 季度汇总.xlsx, with the
        // spaces trimmed, the ':' dropped and the typed extension replaced by the one for kind
        // "s".
        find(sheet()) { it is EditText }.let { (it as EditText).setText(" 季度:汇总.txt ") }
        tapText("创建并打开 →")
        val (intent, task) = startedTask()
        assertEquals(OfficeLoadingTask.NewFile("s", "季度汇总.xlsx"), task)

        val loading = Robolectric.buildActivity(OfficeLoadingActivity::class.java, intent).setup().get()
        var editor: Intent? = null
        // nextStartedActivity takes the Intent, so it is stored on the first non-null poll to be
        // checked afterwards.
        waitUntil("editor") { shadowOf(loading).nextStartedActivity?.also { editor = it } != null }
        assertEquals(OfficeEditorActivity::class.java.name, editor!!.component?.className)
        // single() also fails unless exactly one file exists on the server.
        val file = runBlocking { OfficeDemoApi.service.getFiles() }.body()!!.data!!.single()
        assertEquals("季度汇总.xlsx", file.name)
        assertEquals(OfficeDemoConfig.editorUrl(file.id), editor!!.getStringExtra("extra_url"))
    }

    @Test
    fun newFileSheetChecksTheName() {
        setVip(true)
        startMain()
        click(R.id.btnNewWord)
        val dialog = ShadowDialog.getLatestDialog()
        val input = find(sheet()) { it is EditText } as EditText
        input.setText("???")
        tapText("创建并打开 →")
        // An invalid name keeps the sheet open with an error and starts nothing.
        assertEquals("文件名无效", input.error?.toString())
        assertTrue(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)

        // A blank name is not an error: the sheet closes and a timestamped default name is used,
        // 新建文档 then four digits, an underscore, six digits and .docx.
        input.setText("  ")
        tapText("创建并打开 →")
        assertFalse(dialog.isShowing)
        val task = startedTask().second as OfficeLoadingTask.NewFile
        assertEquals("w", task.fileType)
        assertTrue(task.fileName, Regex("新建文档\\d{4}_\\d{6}\\.docx").matches(task.fileName))
    }

    @Test
    fun hotTemplatesShowFirstSixExcelAndOpenOnTap() {
        setVip(true)
        startMain()
        waitUntil("hot templates") { homeTemplates().itemCount > 0 }
        // The strip holds exactly the first six excel templates, in server order.
        assertEquals(listOf("e01", "e02", "e03", "e04", "e05", "e06"), (0 until 6).map { homeTemplates().getItem(it)!!.id })
        assertEquals(6, homeTemplates().itemCount)
        activity.findViewById<RecyclerView>(R.id.rvHomeTemplates).getChildAt(0).performClick()
        val task = startedTask().second as OfficeLoadingTask.TemplateFile
        assertEquals("e01", task.template.id)
    }

    @Test
    fun hotTemplatesFailureOffersRetry() {
        // Opening and closing a ServerSocket on port 0 yields a free local port that nothing
        // listens on, so the first load fails.
        OfficeDemoConfig.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/"
        startMain()
        val state = activity.findViewById<TextView>(R.id.tvHomeTemplateState)
        waitUntil("failure") { state.text.toString() == "热门模板加载失败，点击重试" }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rvHomeTemplates).visibility)
        // Restores the working server before the state text is tapped, which retries the load.
        OfficeDemoConfig.baseUrl = server.baseUrl()
        state.performClick()
        waitUntil("retry") { homeTemplates().itemCount == 6 }
        assertEquals(View.GONE, state.visibility)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rvHomeTemplates).visibility)
    }

    @Test
    fun openFilesSheetStartsBrowserOrImportsPickedFile() {
        login()
        setVip(true)
        startMain()
        click(R.id.btnOpenFiles)
        tapText("应用内文件浏览")
        assertEquals(OfficeFileBrowserActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)

        click(R.id.btnOpenFiles)
        tapText("系统文件选择")
        // The system option starts ACTION_OPEN_DOCUMENT for a result; the test answers it with a
        // FileProvider URI for a cache file.
        val pick = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.action)
        val file = File(activity.cacheDir, "office_share/报表.XLSX").apply { parentFile!!.mkdirs(); writeText("预算 2026") }
        val uri = FileProvider.getUriForFile(activity, "com.lanrania.module_host.provider", file)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(uri))
        shadowOf(Looper.getMainLooper()).idle()
        val (intent, task) = startedTask()
        // The name keeps its upper-case extension, the kind is still "s", and the picked URI is
        // carried as the source with the other two sources null.
        assertEquals(OfficeLoadingTask.ImportedFile("报表.XLSX", "s", uri.toString(), null, null), task)

        val loading = Robolectric.buildActivity(OfficeLoadingActivity::class.java, intent).setup().get()
        waitUntil("editor") { loading.isFinishing }
        val editor = shadowOf(loading).nextStartedActivity
        assertEquals(OfficeEditorActivity::class.java.name, editor.component?.className)
        // The loading screen uploads the picked content, so the server's only file is that upload.
        val uploaded = runBlocking { OfficeDemoApi.service.getFiles() }.body()!!.data!!.single()
        assertEquals("报表.XLSX", uploaded.name)
        assertEquals(OfficeDemoConfig.editorUrl(uploaded.id), editor.getStringExtra("extra_url"))
        val download = runBlocking { OfficeDemoApi.service.downloadFile(uploaded.id, 1) }.data!!.downloadUrl!!
        // The content served at the download URL must equal the picked file's bytes.
        assertEquals(file.readText(), URL(download).readText())
    }
}

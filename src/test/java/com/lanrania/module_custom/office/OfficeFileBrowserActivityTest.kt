/*
 * Exercises OfficeFileBrowserActivity against files written to Robolectric's external storage and,
 * after login, cloud files created through OfficeDemoApi. All-files access is granted or refused
 * through the shadow AppOpsManager. Each check waits with showing until the list has the expected
 * row count and the progress bar is hidden, then reads the rows, their meta text, and the state
 * text with its action. One test lists and opens both kinds of file. The other walks through the
 * permission prompt, the type chips and the keyword filter with their empty states.
 */
package com.lanrania.module_custom.office

import android.app.Activity
import android.app.AppOpsManager
import android.os.Environment
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.lanrania.module_custom.R
import com.lanrania.testing.OfficeTestSupport
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowSystemClock

class OfficeFileBrowserActivityTest : OfficeTestSupport() {
    private fun localFile(name: String, size: Int, time: String) =
        File(Environment.getExternalStorageDirectory(), "Documents/$name").apply {
            parentFile!!.mkdirs()
            writeBytes(ByteArray(size))
            setLastModified(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(time)!!.time)
        }

    /** Robolectric's Environment has no shared storage volume until one is added, as a device has. */
    @Before
    fun sharedStorage() {
        ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().path)
    }

    /** All-files access given or refused in Settings. */
    private fun storageAccess(granted: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, app.applicationInfo.uid, app.packageName,
            if (granted) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
        )
    }

    private fun open() = Robolectric.buildActivity(OfficeFileBrowserActivity::class.java).setup().get()

    private fun OfficeFileBrowserActivity.showing(count: Int) =
        waitUntil("$count rows") { binding.rvBrowserFiles.adapter!!.itemCount == count && !binding.progressBar.isVisible }

    private fun OfficeFileBrowserActivity.rows(): Map<String, View> {
        val list = binding.rvBrowserFiles
        // A RecyclerView only creates row views during layout. The list is therefore measured and
        // laid out at 1080 x 4000 px, tall enough for every row in these tests, before its
        // children are read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        // Rows are keyed by their displayed file name, so a duplicate name would keep only the
        // last such row.
        return (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(R.id.tvFileName).text.toString() }
    }

    private fun View.meta() = findViewById<TextView>(R.id.tvMeta).text.toString()

    private fun OfficeFileBrowserActivity.state() =
        binding.tvState.text.toString() to binding.btnStateAction.text.toString().takeIf { binding.btnStateAction.isVisible }

    @Test
    fun listsLocalAndCloudFilesAndOpensTheTappedOne() {
        storageAccess(true)
        val local = localFile("周报.docx", 3000, "2024-03-05 09:30")
        login()
        setVip(true)
        val cloudId = runBlocking { OfficeDemoApi.service.createFile(OfficeNewFileRequest("s", "预算")) }.data!!.file_id
        // Cut to 16 characters to match the row's time, which the local row shows in the
        // yyyy-MM-dd HH:mm form.
        val cloudTime = runBlocking { OfficeDemoApi.service.getFile(cloudId) }.data!!.modify_time!!.take(16)

        val browser = open()
        browser.showing(2)
        val rows = browser.rows()
        // The 3000-byte file appears as 3 kB and the empty cloud file as 0 kB.
        assertEquals("本地   2024-03-05 09:30   3 kB", rows.getValue("周报.docx").meta())
        assertEquals("云端   $cloudTime   0 kB", rows.getValue("预算.xlsx").meta())
        rows.getValue("周报.docx").performClick()
        val imported = shadowOf(browser).nextStartedActivity
        assertEquals(OfficeLoadingActivity::class.java.name, imported.component!!.className)
        assertEquals(
            OfficeLoadingTask.ImportedFile("周报.docx", "w", null, local.absolutePath, null),
            imported.getParcelableExtra<OfficeLoadingTask>("extra_task")
        )
        // Opening a file also finishes the browser.
        assertTrue(browser.isFinishing)

        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val second = open()
        second.showing(2)
        second.rows().getValue("预算.xlsx").performClick()
        assertEquals(
            OfficeLoadingTask.CloudFile(cloudId, "预算.xlsx"),
            shadowOf(second).nextStartedActivity.getParcelableExtra<OfficeLoadingTask>("extra_task")
        )
    }

    @Test
    fun permissionChipsKeywordAndEmptyStatesOfferTheirActions() {
        storageAccess(false)
        login()
        localFile("周报.docx", 10, "2024-03-05 09:30")
        localFile("汇报.pptx", 10, "2024-03-06 09:30")
        val browser = open()
        browser.showing(0)
        assertEquals("未找到云端文档，授予文件访问权限后可浏览本地文档" to "授权并刷新", browser.state())
        // Opening the browser without access already starts the settings screen once. That intent
        // is taken here, so the button's own intent is the one checked next.
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(browser).nextStartedActivity.action)
        browser.binding.btnStateAction.performClick()
        val prompt = shadowOf(browser).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, prompt.action)
        browser.showing(0)

        storageAccess(true)
        // The result is delivered for the prompt the button started, after access was granted, and
        // the list reloads to both local files.
        shadowOf(browser).receiveResult(prompt, Activity.RESULT_OK, null)
        browser.showing(2)

        browser.binding.chipPpt.performClick()
        browser.showing(1)
        assertEquals(setOf("汇报.pptx"), browser.rows().keys)
        // No PDF exists, so the empty state offers an action that returns to the recent chip with
        // all files.
        browser.binding.chipPdf.performClick()
        browser.showing(0)
        assertEquals("暂无文件" to "查看全部", browser.state())
        browser.binding.btnStateAction.performClick()
        browser.showing(2)
        assertTrue(browser.binding.chipRecent.isSelected)

        // Setting the text filters the list directly, with no search action.
        browser.binding.etKeyword.setText("周")
        browser.showing(1)
        assertEquals(setOf("周报.docx"), browser.rows().keys)
        browser.binding.etKeyword.setText("合同")
        browser.showing(0)
        assertEquals("没有找到相关文件" to "清空搜索", browser.state())
        // The clear action empties the keyword, which brings back both files.
        browser.binding.btnStateAction.performClick()
        browser.showing(2)
        assertEquals("", browser.binding.etKeyword.text.toString())
    }
}

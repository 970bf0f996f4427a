/*
 * Checks the document list fragment on its own, hosted in a plain AppCompatActivity, against the
 * demo server. Logged out, or with the server unreachable, it shows four bundled samples; logged
 * in, it lists the server's files, which tests seed by multipart upload. A row's more button opens
 * an action sheet for edit, rename, delete, share, download and save-as, driven here through
 * dialog labels and checked through toasts, started Intents, the recent-document store and the
 * shadow DownloadManager. The fragment reloads in onResume, so comeBack is how newly seeded files
 * appear.
 */
package com.lanrania.module_custom.ui

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.lanrania.module_custom.R
import com.lanrania.module_custom.office.OfficeDemoApi
import com.lanrania.module_custom.office.OfficeDemoConfig
import com.lanrania.module_custom.office.OfficeFileBrowserActivity
import com.lanrania.module_custom.office.OfficeLoadingActivity
import com.lanrania.module_custom.office.OfficeLoadingTask
import com.lanrania.module_custom.ui.document.OfficeRecentDocumentStore
import com.lanrania.testing.OfficeTestSupport
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.time.Duration
import kotlinx.coroutines.runBlocking
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OfficeDocumentFragmentTest : OfficeTestSupport() {
    /**
     * The bundled sample names, in the order the list shows them.
     */
    private val samples = listOf("欢迎使用.docx", "欢迎使用.xlsx", "欢迎使用.ppt", "欢迎使用.pdf")
    private lateinit var controller: ActivityController<AppCompatActivity>
    private lateinit var fragment: OfficeDocumentFragment
    /**
     * Read through the controller each time, since open replaces the controller.
     */
    private val activity get() = controller.get()

    private fun open() {
        // Each call makes a new activity and fragment, so a second open starts a fresh screen that
        // loads again.
        controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        fragment = OfficeDocumentFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Runs what the fragment posted while being added, so the sample list is in place for the
        // first assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The user comes back to the tab (e.g. after logging in): onResume reloads the list. */
    private fun comeBack() {
        controller.pause().resume()
    }

    private fun seed(name: String, bytes: ByteArray = "内容".toByteArray()) = runBlocking {
        // Uploads the bytes under form part "file" and returns the new server id.
        OfficeDemoApi.service.uploadFile(MultipartBody.Part.createFormData("file", name, bytes.toRequestBody())).data!!.file_id
    }

    private fun <T : View> view(id: Int): T = fragment.requireView().findViewById(id)

    private fun rows(): List<View> {
        val list = view<RecyclerView>(R.id.rvDocuments)
        // RecyclerView creates row views only after measure and layout; the exact 1080 by 4000
        // size is tall enough for every row these tests create.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun names() = rows().map { it.text(R.id.tvFileName) }
    /**
     * Throws if no shown row has that name.
     */
    private fun row(name: String) = rows().first { it.text(R.id.tvFileName) == name }

    private fun find(root: View, match: (View) -> Boolean): View? {
        if (match(root)) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), match)?.let { return it }
        return null
    }

    /**
     * Fails on the non-null assertion when no TextView shows exactly that text.
     */
    private fun label(root: View, text: String) = find(root) { it is TextView && it.text.toString() == text }!!
    private fun dialogRoot() = ShadowDialog.getLatestDialog().window!!.decorView

    private fun sheetAction(name: String, action: String) {
        // Opens the row's action sheet, then clicks the parent of the label with that action's
        // text, which holds the listener.
        row(name).findViewById<View>(R.id.btnMore).performClick()
        (label(dialogRoot(), action).parent as View).performClick()
    }

    private fun startedIntent(): Intent {
        var started: Intent? = null
        // Polls until an activity is started and takes that Intent, so each started activity is
        // returned once.
        waitUntil("started activity") { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    private fun asset(name: String) = activity.assets.open(name).use { it.readBytes() }
    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun loggedOutOrOfflineShowsBundledSamples() {
        open()
        // Samples show without waiting, together with their size captions and the login toast.
        assertEquals(samples, names())
        assertEquals(
            listOf("默认文档 · 5.9 KB", "默认文档 · 5.1 KB", "默认文档 · 13.5 KB", "默认文档 · 18.7 KB"),
            rows().map { it.text(R.id.tvFileTime) }
        )
        assertEquals("请先登录，登录后即可加载云文档", toast())

        login()
        // Port 1 on the loopback address gives no answer, so the cloud load fails and the samples
        // come back with a failure toast.
        OfficeDemoConfig.baseUrl = "http://127.0.0.1:1/"
        open()
        waitUntil("fallback samples") { names() == samples }
        assertTrue(ShadowToast.showedToast("云端加载失败，已显示本地示例文档"))
    }

    @Test
    fun loggedInListsRecentServerFilesFilteredByTypeAndSearch() {
        login()
        seed("会议纪要.docx")
        seed("销售报表.xlsx")
        open()
        // Newest upload first: 销售报表 was seeded second and leads the list.
        waitUntil("server files") { names() == listOf("销售报表.xlsx", "会议纪要.docx") }
        // Only the first row of a day group shows the group header, here 今天; the second row from
        // the same day hides it.
        assertEquals(View.VISIBLE, rows()[0].findViewById<View>(R.id.tvTimelineGroup).visibility)
        assertEquals("今天", rows()[0].text(R.id.tvTimelineGroup))
        assertEquals(View.GONE, rows()[1].findViewById<View>(R.id.tvTimelineGroup).visibility)

        val tabs = view<TabLayout>(R.id.llTypeTabs)
        val search = view<EditText>(R.id.etSearch)
        val emptyButton = view<TextView>(R.id.btnEmptyAction)
        // Tab index 2 keeps only excel files.
        tabs.getTabAt(2)!!.select()
        waitUntil("excel only") { names() == listOf("销售报表.xlsx") }
        search.setText("纪要")
        // Checked without waiting: searching 纪要 inside the excel tab empties the list at once, and
        // the empty view's button then clears the search.
        assertEquals(View.VISIBLE, view<View>(R.id.emptyView).visibility)
        assertEquals("没有找到相关文档", view<TextView>(R.id.tvEmptyTitle).text.toString())
        emptyButton.performClick()
        assertEquals("", search.text.toString())
        waitUntil("search cleared") { names() == listOf("销售报表.xlsx") }
        tabs.getTabAt(0)!!.select()
        waitUntil("all files") { names() == listOf("销售报表.xlsx", "会议纪要.docx") }
        search.setText("纪要")
        waitUntil("keyword match") { names() == listOf("会议纪要.docx") }
        // The row above it went away, so the row now heads its group.
        assertEquals(View.VISIBLE, rows()[0].findViewById<View>(R.id.tvTimelineGroup).visibility)

        search.setText("")
        // Tab index 4 is PDF; with no PDF files its empty button opens the file browser instead of
        // clearing a search.
        tabs.getTabAt(4)!!.select()
        assertEquals("PDF暂无文档", view<TextView>(R.id.tvEmptyTitle).text.toString())
        emptyButton.performClick()
        assertEquals(OfficeFileBrowserActivity::class.java.name, startedIntent().component!!.className)
    }

    @Test
    fun openingRowsStartsLoadingScreenWithTheirTask() {
        setVip(true)
        open()
        row("欢迎使用.xlsx").performClick()
        var intent = startedIntent()
        assertEquals(OfficeLoadingActivity::class.java.name, intent.component!!.className)
        // A sample opens as an imported file read from the bundled asset of the same name, with
        // the other two sources null.
        assertEquals(
            OfficeLoadingTask.ImportedFile("欢迎使用.xlsx", "s", null, null, "欢迎使用.xlsx"),
            intent.getParcelableExtra<OfficeLoadingTask>("extra_task")
        )

        login()
        val id = seed("方案.docx")
        comeBack()
        waitUntil("cloud file") { names() == listOf("方案.docx") }
        // Lets a second of main-looper time pass before the next action starts an activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        sheetAction("方案.docx", "编辑")
        intent = startedIntent()
        // A server file opens by its id as a cloud task.
        assertEquals(OfficeLoadingTask.CloudFile(id, "方案.docx"), intent.getParcelableExtra<OfficeLoadingTask>("extra_task"))
    }

    @Test
    fun renameChecksTheNameThenRenamesOnServer() {
        login()
        seed("季度计划.docx")
        open()
        waitUntil("file") { names() == listOf("季度计划.docx") }
        sheetAction("季度计划.docx", "重命名")
        // Without membership, rename stops at the pay toast and no input dialog appears.
        assertEquals("开通会员后即可使用该功能", toast())
        assertNull(find(dialogRoot()) { it is EditText })

        setVip(true)
        sheetAction("季度计划.docx", "重命名")
        val dialog = ShadowDialog.getLatestDialog()
        val input = find(dialog.window!!.decorView) { it is EditText } as EditText
        val save = label(dialog.window!!.decorView, "保存")
        // Each bad name keeps the dialog open with its own error: blank, containing '/', or
        // changing the .docx type to .pdf.
        for ((typed, error) in listOf(" " to "文件名不能为空", "a/b" to "文件名包含无效字符", "新计划.pdf" to "重命名不能修改文件类型")) {
            input.setText(typed)
            save.performClick()
            assertEquals(error, input.error?.toString())
            assertTrue(dialog.isShowing)
        }
        // Surrounding spaces are trimmed and the old extension is kept, so " 新计划 " renames the
        // file to 新计划.docx.
        input.setText(" 新计划 ")
        save.performClick()
        assertFalse(dialog.isShowing)
        waitUntil("renamed list") { names() == listOf("新计划.docx") }
        assertEquals("重命名成功", toast())
    }

    @Test
    fun deleteAsksThenDeletesOnServerAndForgetsRecent() {
        login()
        setVip(true)
        val keep = seed("保留.docx")
        val gone = seed("旧稿.docx")
        // Marks the file as recently used so the test can check that deleting it removes it from
        // the store.
        OfficeRecentDocumentStore.markUsed(RuntimeEnvironment.getApplication(), gone)
        open()
        waitUntil("files") { names() == listOf("旧稿.docx", "保留.docx") }
        sheetAction("旧稿.docx", "删除")
        // Cancelling the confirmation must leave the file; the second attempt confirms.
        label(dialogRoot(), "取消").performClick()
        sheetAction("旧稿.docx", "删除")
        label(dialogRoot(), "删除").performClick()
        waitUntil("list refreshed") { names() == listOf("保留.docx") }
        assertEquals("删除成功", toast())
        assertEquals(listOf(keep), runBlocking { OfficeDemoApi.requireData(OfficeDemoApi.service.getFiles()) }.map { it.id })
        assertFalse(gone in OfficeRecentDocumentStore.recentIds(activity))
    }

    @Test
    fun samplesCannotBeRenamedOrDeleted() {
        setVip(true)
        open()
        sheetAction("欢迎使用.docx", "重命名")
        // Samples live only in the app, so rename and delete each refuse with a toast and open
        // neither an input nor a confirmation dialog.
        assertEquals("默认示例需先编辑并生成云端文件，才能重命名", toast())
        sheetAction("欢迎使用.docx", "删除")
        assertEquals("默认示例内置在应用中，不能删除", toast())
        assertNull(find(dialogRoot()) { it is EditText || (it is TextView && it.text.toString() == "删除文档") })
        assertEquals(samples, names())
    }

    @Test
    fun shareSendsSampleCopyOrDownloadedCloudFileThroughFileProvider() {
        setVip(true)
        open()
        // Shares the named row and returns the bytes behind the stream URI of the chooser's
        // ACTION_SEND Intent, which must come from the app's FileProvider under the file's own
        // name.
        fun shared(name: String): ByteArray {
            sheetAction(name, "分享")
            val chooser = startedIntent()
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
            assertEquals(Intent.ACTION_SEND, send.action)
            val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
            assertEquals("${activity.packageName}.provider", uri.authority)
            assertEquals(name, uri.lastPathSegment)
            // office_file_paths.xml maps <cache>/office_share/ to /office_share/ of the URI.
            return File(activity.cacheDir, uri.path!!).readBytes()
        }
        // A shared sample is a byte-for-byte copy of its asset.
        assertTrue(asset("欢迎使用.pdf").contentEquals(shared("欢迎使用.pdf")))

        login()
        seed("周报.docx", "本周完成三项".toByteArray())
        comeBack()
        waitUntil("cloud file") { names() == listOf("周报.docx") }
        // A shared cloud file carries the bytes downloaded from the server.
        assertEquals("本周完成三项", String(shared("周报.docx")))
    }

    @Test
    fun downloadSavesSamplesAndQueuesCloudFilesOneOperationAtATime() {
        setVip(true)
        open()
        val folder = activity.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)!!
        sheetAction("欢迎使用.docx", "下载")
        // Downloading a sample writes the asset into the app's external Documents folder under the
        // same name.
        waitUntil("saved") { toast().startsWith("已保存：") }
        assertTrue(asset("欢迎使用.docx").contentEquals(File(folder, "欢迎使用.docx").readBytes()))
        sheetAction("欢迎使用.docx", "另存为")
        // Save-as writes a separate copy named 副本_, an eight-digit date, underscore, a six-digit
        // time, underscore and the original name.
        waitUntil("saved copy") { folder.list()!!.any { Regex("副本_\\d{8}_\\d{6}_欢迎使用\\.docx").matches(it) } }

        login()
        seed("周报.docx")
        comeBack()
        waitUntil("cloud file") { names() == listOf("周报.docx") }
        // Bound with a backlog of one and never accepted, the socket lets a connection open but
        // never replies.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { silent ->
            // A server that never answers keeps the first download running.
            OfficeDemoConfig.baseUrl = "http://127.0.0.1:${silent.localPort}/"
            sheetAction("周报.docx", "下载")
            sheetAction("周报.docx", "另存为")
            // Only one file operation may run at a time; a second one while the first is pending
            // is refused with a toast.
            assertEquals("上一个文件操作尚未完成", toast())
        }
        // The pending download then ends with the no-download-address toast.
        waitUntil("first download failed") { toast() == "暂未获取到下载地址" }
        OfficeDemoConfig.baseUrl = server.baseUrl()
        sheetAction("周报.docx", "下载")
        // With the working server the download is handed to the system DownloadManager.
        waitUntil("queued") { toast() == "已开始下载" }
        val manager = activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The first queued request, which must carry the file name as title and point at the
        // server.
        val request = shadowOf(shadowOf(manager).getRequest(0))
        assertEquals("周报.docx", request.title)
        assertTrue(request.uri.toString().startsWith(server.baseUrl()))
    }
}

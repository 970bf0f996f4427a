/*
 * Drives OfficeLoadingActivity under Robolectric, from the public start functions through to the
 * editor screen, against the demo office server that OfficeTestSupport provides. Each start
 * function is called on a throwaway host activity, and the Intent it fires is used to build the
 * real loading screen, so the tests run the same Intent the app sends. Results are read back from
 * the server by taking the file id from the editor URL. The pay gate, login prompt, failure and
 * retry paths are checked through toasts, the loading binding and started activities.
 */
package com.lanrania.module_custom.office

import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import com.lanrania.module_custom.R
import com.lanrania.module_custom.ui.document.OfficeRecentDocumentStore
import com.lanrania.module_custom.ui.template.OfficeTemplateApi
import com.lanrania.officeserver.OfficeServer
import com.lanrania.testing.OfficeTestSupport
import com.rz.lib_user.ui.OneClickLoginActivity
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URL
import java.time.Duration
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast

class OfficeLoadingActivityTest : OfficeTestSupport() {
    /**
     * A fully set-up plain AppCompatActivity that only calls a start function, so its recorded
     * started activities show what that function launched.
     */
    private fun host() = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Starts the loading screen with the Intent that the app's start function sends from a screen. */
    private fun launch(start: (FragmentActivity) -> Unit): ActivityController<OfficeLoadingActivity> {
        // Moves the shadow clock a second forward before every start, so starts made one after
        // another, as in the loop over task kinds, happen at different clock times.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
        val host = host()
        start(host)
        // nextStartedActivity takes the host's queued Intent and is null when the start function
        // launched nothing, so callers must already have passed the pay gate with setVip.
        return Robolectric.buildActivity(OfficeLoadingActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    private fun editorUrlAfter(activity: OfficeLoadingActivity): String {
        // The loading screen finishes itself once it has handed off to the editor, so finishing is
        // the signal that the task is done.
        waitUntil("editor") { activity.isFinishing }
        // Peeks rather than takes, so the editor Intent stays queued and a caller can still build
        // OfficeEditorActivity from it with nextStartedActivity.
        val intent = shadowOf(activity).peekNextStartedActivity()
        assertEquals(OfficeEditorActivity::class.java.name, intent.component!!.className)
        return intent.getStringExtra("extra_url")!!
    }

    /**
     * The last path segment of an editor URL is the server file id; a URL ending in /abc fetches
     * the metadata of file abc.
     */
    private fun serverFile(url: String) = runBlocking { OfficeDemoApi.service.getFile(Uri.parse(url).lastPathSegment!!) }.data!!

    @Test
    fun payGateRefusesAnUnpaidUser() {
        val host = host()
        var launched = false
        // Without setVip the gate stops the call: no Intent is fired and the trailing lambda never
        // runs.
        OfficeLoadingActivity.startNewFile(host, "w", "周报") { launched = true }
        assertNull(shadowOf(host).nextStartedActivity)
        assertFalse(launched)
        assertEquals("开通会员后即可使用该功能", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun asksForLoginOnceAndLeavesWhenStillLoggedOut() {
        setVip(true)
        val controller = launch { OfficeLoadingActivity.startCloudFile(it, "f1", "周报.docx") }
        val activity = controller.get()
        assertEquals(OneClickLoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Pausing and resuming stands for coming back from the login screen still logged out; the
        // screen must not ask again but gives up with a toast.
        controller.pause().resume()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("请先登录后再继续操作", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun runsTheTaskAfterLoginAndRecordsTheFile() {
        setVip(true)
        val controller = launch { OfficeLoadingActivity.startNewFile(it, "w", "周报") }
        val activity = controller.get()
        val login = Robolectric.buildActivity(OneClickLoginActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // While the loading screen is paused, the button that is the second child under the login
        // screen's root is clicked, which logs in; resume then stands for returning.
        controller.pause()
        ((login.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(1) as Button).performClick()
        controller.resume()
        val url = editorUrlAfter(activity)
        val id = Uri.parse(url).lastPathSegment!!
        // Kind "w" with name 周报 yields a server file named 周报.docx, and its id becomes the only
        // recent entry.
        assertEquals(OfficeDemoConfig.editorUrl(id), url)
        assertEquals("周报.docx", serverFile(url).name)
        assertEquals(listOf(id), OfficeRecentDocumentStore.recentIds(activity))
    }

    @Test
    fun failureOffersBackAndRetryRunsTheTaskAgain() {
        login()
        setVip(true)
        // f9 is a cloud id the server does not hold, so the task fails with the 文件不存在 message.
        val missing = launch { OfficeLoadingActivity.startCloudFile(it, "f9", "周报.docx") }.get()
        waitUntil("failure") { missing.binding.btnRetry.isVisible }
        assertEquals("暂时无法打开", missing.binding.tvLoadingTitle.text.toString())
        assertEquals("文件不存在", missing.binding.tvLoadingDesc.text.toString())
        assertFalse(missing.binding.loadingProgress.isVisible)
        assertEquals("返回", missing.binding.btnCancel.text.toString())
        missing.binding.btnCancel.performClick()
        assertTrue(missing.isFinishing)

        // With the server down the failure text becomes the network message; a new server on a
        // free port is then set as base URL before Retry reruns the whole task.
        server.stop()
        val offline = launch { OfficeLoadingActivity.startNewFile(it, "s", "预算") }.get()
        waitUntil("failure") { offline.binding.btnRetry.isVisible }
        assertEquals("文件处理失败，请检查网络后重试", offline.binding.tvLoadingDesc.text.toString())
        server = OfficeServer.start(0)
        OfficeDemoConfig.baseUrl = server.baseUrl()
        offline.binding.btnRetry.performClick()
        // Kind "s" maps to .xlsx, so the retried task creates 预算.xlsx.
        assertEquals("预算.xlsx", serverFile(editorUrlAfter(offline)).name)
    }

    @Test
    fun everyTaskKindEndsInTheEditorForItsFile() {
        login()
        setVip(true)
        // Prepares one input per task kind: a cloud file made up front, the first template, a
        // cache file holding the 5 bytes of "local", and a content URI whose stream yields the 6
        // bytes of "picked".
        val cloudId = runBlocking { OfficeDemoApi.service.createFile(OfficeNewFileRequest("p", "汇报")) }.data!!.file_id
        val template = runBlocking { OfficeTemplateApi.service.getTemplateList(1, 1, null, 1, 0) }.data!!.first()
        val app = RuntimeEnvironment.getApplication()
        val path = File(app.cacheDir, "本地.xlsx").apply { writeText("local") }
        val uri = Uri.parse("content://picked/doc")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream("picked".toByteArray()))
        val assetSize = app.assets.open("欢迎使用.docx").use { it.readBytes().size.toLong() }
        // Each case pairs a start function with the file name the server must end up holding and,
        // for imports, the expected byte size; null skips the size check.
        val cases = listOf<Triple<(FragmentActivity) -> Unit, String, Long?>>(
            Triple({ OfficeLoadingActivity.startNewFile(it, "s", "预算") }, "预算.xlsx", null),
            Triple({ OfficeLoadingActivity.startTemplate(it, template) }, "${template.title}.${template.tpl_type}", null),
            Triple({ OfficeLoadingActivity.startCloudFile(it, cloudId, "汇报.pptx") }, "汇报.pptx", null),
            Triple({ OfficeLoadingActivity.startImportedFile(it, "欢迎使用.docx", "w", assetName = "欢迎使用.docx") }, "欢迎使用.docx", assetSize),
            Triple({ OfficeLoadingActivity.startImportedFile(it, "本地.xlsx", "s", sourcePath = path.path) }, "本地.xlsx", 5L),
            Triple({ OfficeLoadingActivity.startImportedFile(it, "选中.pdf", "pdf", sourceUri = uri.toString()) }, "选中.pdf", 6L)
        )
        for ((start, name, size) in cases) {
            val url = editorUrlAfter(launch(start).get())
            val file = serverFile(url)
            assertEquals(OfficeDemoConfig.editorUrl(file.id), url)
            assertEquals(name, file.name)
            if (size != null) assertEquals(size, file.size)
        }
    }

    @Test
    fun editorShowsTheServersPageForTheFileAndBackCloses() {
        login()
        setVip(true)
        val loading = launch { OfficeLoadingActivity.startNewFile(it, "w", "周报") }.get()
        val url = editorUrlAfter(loading)
        // Built from the editor Intent that editorUrlAfter left queued.
        val editor = Robolectric.buildActivity(OfficeEditorActivity::class.java, shadowOf(loading).nextStartedActivity).setup().get()
        val shown = shadowOf(editor.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertEquals(OfficeDemoConfig.editorUrl(Uri.parse(url).lastPathSegment!!), shown)
        // Fetching the URL the WebView loaded must return the server's editor page naming the
        // file.
        assertTrue(URL(shown).readText().contains("在线编辑 周报.docx"))
        @Suppress("DEPRECATION")
        editor.onBackPressed()
        assertTrue(editor.isFinishing)
    }
}

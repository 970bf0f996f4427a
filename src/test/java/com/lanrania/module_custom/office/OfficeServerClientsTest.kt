package com.lanrania.module_custom.office

import androidx.fragment.app.FragmentActivity
import com.lanrania.module_custom.ad.AdSimpleUtils
import com.lanrania.module_custom.ui.template.OfficeTemplateApi
import com.lanrania.module_custom.ui.template.requireTemplateData
import com.lanrania.testing.OfficeTestSupport
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import java.io.IOException

class OfficeServerClientsTest : OfficeTestSupport() {
    private val files get() = OfficeDemoApi.service
    private val templates get() = OfficeTemplateApi.service

    @Test
    fun clientsReachEveryEndpoint() = runBlocking {
        assertEquals("未登录", assertThrows(IOException::class.java) { runBlocking { OfficeDemoApi.requireData(files.getFiles()) } }.message)
        assertEquals(10000, templates.getTemplateConfig().code)
        login()

        val created = requireNotNull(files.createFile(OfficeNewFileRequest("w", "周报")).data).file_id
        val bytes = byteArrayOf(1, 2, 3, 4)
        val part = MultipartBody.Part.createFormData("file", "数据.xlsx", bytes.toRequestBody("application/octet-stream".toMediaType()))
        val uploaded = requireNotNull(files.uploadFile(part).data).file_id
        val fromTemplate = requireNotNull(files.createFromTemplate("w01", null).data).file_id
        assertEquals(10000, files.renameFile(created, "周报终稿.docx").code)
        assertEquals(2, files.getFile(created).data!!.version)
        files.getFile(uploaded)
        assertEquals(listOf("数据.xlsx", "周报终稿.docx", "应届生求职简历.docx"), OfficeDemoApi.requireData(files.getRecentFiles()).map { it.name })

        val url = requireNotNull(files.downloadFile(uploaded, 1).data?.downloadUrl)
        assertArrayEquals(bytes, OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body!!.bytes())
        assertEquals(10000, files.deleteFile(fromTemplate).code)
        assertEquals(listOf(created, uploaded), OfficeDemoApi.requireData(files.getFiles()).map { it.id }.sorted())
        assertEquals(40400, files.getFile(fromTemplate).code)

        assertEquals(listOf(4, 5, 4), requireTemplateData(templates.getTemplateConfig(), "配置").hot!!.map { it!!.size })
        val last = requireTemplateData(templates.getTemplates(3, null, 1, null), "列表")
        assertEquals(5 to 25, last.records!!.size to last.total)
        assertFalse(last.hasNextPage(10))
        assertEquals(listOf(6, 1), listOf(1, 5).map { requireTemplateData(templates.getTemplateList(it, 6, null, 1, 0), "列表").size })
        assertEquals("列表失败：请求参数错误", assertThrows(IllegalStateException::class.java) {
            runBlocking { requireTemplateData(templates.getTemplates(1, null, 7, null), "列表") }
        }.message)
    }

    @Test
    fun payGateRunsActionOnlyForPaidUser() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var runs = 0
        AdSimpleUtils.checkShowPay(activity, 1) { runs++ }
        assertEquals(0, runs)
        assertEquals("开通会员后即可使用该功能", ShadowToast.getTextOfLatestToast())
        setVip(true)
        AdSimpleUtils.checkShowPay(activity, 1) { runs++ }
        assertEquals(1, runs)
    }
}

/*
 * Shows a loading screen that turns one of four office tasks (new file, template, cloud file,
 * imported file) into a server-side file and then opens it in OfficeEditorActivity. The companion
 * start helpers wrap the task in a parcelable extra and throttle repeated launches. For a
 * FragmentActivity caller, they launch only from the AdSimpleUtils.checkShowPay callback. On
 * screen, initData reads the task, and runTaskAfterLogin either runs it or opens
 * OneClickLoginActivity once; onPause and onResume use shared flags to continue or give up when
 * the user comes back. runTask loads on the IO dispatcher, then either opens the editor or
 * switches to a retry state.
 */
package com.lanrania.module_custom.office

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.widget.Toast
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lanrania.lib_base.activity.MVVMBaseActivity
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.lanrania.module_custom.R
import com.lanrania.module_custom.ad.AdSimpleUtils
import com.lanrania.module_custom.databinding.ActivityOfficeLoadingBinding
import com.lanrania.module_custom.ui.document.OfficeRecentDocumentStore
import com.lanrania.module_custom.ui.template.OfficeTemplateItem
import com.rz.lib_user.UserInfoManger
import com.rz.lib_user.ui.OneClickLoginActivity
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class OfficeLoadingActivity : MVVMBaseActivity<BaseViewModel, ActivityOfficeLoadingBinding>() {
    companion object {
        private const val EXTRA_TASK = "extra_task"
        private const val MIN_LAUNCH_INTERVAL_MS = 700L
        /**
         * Shared by every start call in the process and updated only when a request is accepted,
         * so rejected taps do not extend the quiet window.
         */
        private var lastLaunchRequestAt = 0L

        fun startNewFile(context: Context, fileType: String, fileName: String, onLaunched: (() -> Unit)? = null) {
            start(context, OfficeLoadingTask.NewFile(fileType, fileName), onLaunched)
        }

        fun startTemplate(context: Context, template: OfficeTemplateItem, onLaunched: (() -> Unit)? = null) {
            start(context, OfficeLoadingTask.TemplateFile(template), onLaunched)
        }

        fun startCloudFile(context: Context, fileId: String, title: String? = null, onLaunched: (() -> Unit)? = null) {
            start(context, OfficeLoadingTask.CloudFile(fileId, title.orEmpty()), onLaunched)
        }

        fun startImportedFile(
            context: Context,
            fileName: String,
            fileType: String,
            sourceUri: String? = null,
            sourcePath: String? = null,
            assetName: String? = null,
            onLaunched: (() -> Unit)? = null
        ) {
            start(
                context,
                OfficeLoadingTask.ImportedFile(
                    fileName = fileName,
                    fileType = fileType,
                    sourceUri = sourceUri,
                    sourcePath = sourcePath,
                    assetName = assetName
                ),
                onLaunched
            )
        }

        /**
         * Throttles launches by elapsed realtime. With requests at 1000 ms and 1500 ms, the second
         * is rejected because 500 < 700, and the next accepted request must come at or after 1700
         * ms. Synchronized so two threads cannot both pass the check at once.
         */
        @Synchronized
        private fun acceptLaunchRequest(): Boolean {
            val now = SystemClock.elapsedRealtime()
            if (now - lastLaunchRequestAt < MIN_LAUNCH_INTERVAL_MS) return false
            lastLaunchRequestAt = now
            return true
        }

        private fun start(context: Context, task: OfficeLoadingTask, onLaunched: (() -> Unit)?) {
            // A rejected request returns without starting anything and without calling onLaunched.
            if (!acceptLaunchRequest()) return
            val intent = Intent(context, OfficeLoadingActivity::class.java).putExtra(EXTRA_TASK, task)
            // Starting an activity from a non-Activity context, such as the application context,
            // needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            val owner = context as? FragmentActivity
            if (owner == null) {
                context.startActivity(intent)
                onLaunched?.invoke()
                return
            }
            // The launch and onLaunched happen only inside this callback, and the callback checks
            // again that the caller is neither finishing nor destroyed before starting.
            AdSimpleUtils.checkShowPay(owner, 1) {
                if (!owner.isFinishing && !owner.isDestroyed) {
                    owner.startActivity(intent)
                    onLaunched?.invoke()
                }
            }
        }
    }

    /**
     * Login and task state shared by initData, onPause, onResume, the retry button and runTask.
     * hasStartedTask blocks a second run while one is in flight or done. hasRequestedLogin lets
     * the login screen open only once. hasLeftForLogin records a pause while waiting for login.
     * waitingForRetry keeps onResume from rerunning a failed task.
     */
    private var hasStartedTask = false
    private var hasRequestedLogin = false
    private var hasLeftForLogin = false
    private var pendingTask: OfficeLoadingTask? = null
    private var waitingForRetry = false

    override fun createViewModel(): BaseViewModel = ViewModelProvider(this)[BaseViewModel::class.java]

    override fun createViewBinding(): ActivityOfficeLoadingBinding =
        ActivityOfficeLoadingBinding.inflate(layoutInflater)

    override fun initView() {
        binding?.btnCancel?.setOnClickListener { finish() }
        binding?.btnRetry?.setOnClickListener {
            // pendingTask is set in initData; without it the button does nothing.
            val task = pendingTask ?: return@setOnClickListener
            waitingForRetry = false
            // waitingForRetry must be cleared first, or runTaskAfterLogin would return at once;
            // renderTask also puts the failure UI back into the loading state.
            renderTask(task)
            runTaskAfterLogin(task)
        }
    }

    override fun initData() {
        val task = intent.getParcelableExtra<OfficeLoadingTask>(EXTRA_TASK)
        // A missing or unreadable extra ends the screen with a toast before any state is set.
        if (task == null) {
            Toast.makeText(this, "任务参数无效", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        pendingTask = task
        renderTask(task)
        // Called before the login check, so it runs even when the task then waits for login.
        OfficeWebViewPreloader.warmUp(this)
        runTaskAfterLogin(task)
    }

    override fun onResume() {
        super.onResume()
        // Reruns the pending task unless login was requested and the activity has not paused
        // since. After a return from the login screen, hasLeftForLogin is true, so
        // runTaskAfterLogin either starts the task or, if the user is still logged out, shows a
        // toast and finishes. Once hasStartedTask is true, the call returns at once.
        if (!hasRequestedLogin || hasLeftForLogin || hasStartedTask) {
            pendingTask?.let { runTaskAfterLogin(it) }
        }
    }

    override fun onPause() {
        super.onPause()
        if (hasRequestedLogin && !hasStartedTask) {
            hasLeftForLogin = true
        }
    }

    private fun runTaskAfterLogin(task: OfficeLoadingTask) {
        if (hasStartedTask || waitingForRetry) return
        // Both the login flag and a non-blank token are required before the task runs.
        if (UserInfoManger.checkLogin() && !UserInfoManger.getToken().isNullOrBlank()) {
            hasStartedTask = true
            runTask(task)
            return
        }
        // Reaching here a second time means the user came back from the login screen still logged
        // out, so the screen closes instead of opening login again.
        if (hasRequestedLogin) {
            Toast.makeText(this, "请先登录后再继续操作", Toast.LENGTH_SHORT).show()
            finish()
        } else {
            hasRequestedLogin = true
            startActivity(Intent(this, OneClickLoginActivity::class.java))
        }
    }

    /**
     * Sets the loading state for the task; retry calls it again to undo the failure texts, the
     * hidden progress bar and the visible retry button.
     */
    private fun renderTask(task: OfficeLoadingTask) {
        binding?.ivLoadingIcon?.setImageResource(loadingIconRes(task))
        binding?.tvLoadingTitle?.text = when (task) {
            is OfficeLoadingTask.NewFile -> "正在新建文件"
            is OfficeLoadingTask.TemplateFile -> "正在创建模板文档"
            is OfficeLoadingTask.CloudFile -> "正在打开文件"
            is OfficeLoadingTask.ImportedFile -> "正在导入到在线编辑"
        }
        binding?.tvLoadingDesc?.text = when (task) {
            is OfficeLoadingTask.NewFile -> task.fileName
            is OfficeLoadingTask.TemplateFile -> task.template.title
            is OfficeLoadingTask.CloudFile -> task.title.ifBlank { "请稍候，编辑器马上就好" }
            is OfficeLoadingTask.ImportedFile -> task.fileName
        }
        binding?.loadingProgress?.isVisible = true
        binding?.btnRetry?.isVisible = false
        binding?.btnCancel?.text = "取消"
        binding?.btnCancel?.isVisible = true
    }

    private fun loadingIconRes(task: OfficeLoadingTask): Int {
        // The template source falls back through type, tpl_type, fileUrl and title, taking the
        // first non-null one. A template with null type and tpl_type whose fileUrl ends in
        // report.xlsx gets the Excel icon.
        val source = when (task) {
            is OfficeLoadingTask.NewFile -> task.fileType
            is OfficeLoadingTask.TemplateFile -> task.template.type ?: task.template.tpl_type ?: task.template.fileUrl ?: task.template.title
            is OfficeLoadingTask.CloudFile -> task.title
            is OfficeLoadingTask.ImportedFile -> task.fileType.ifBlank { task.fileName }
        }
        return when (officeFileKind(source)) {
            OfficeFileKind.WORD -> R.mipmap.office_v2_file_word
            OfficeFileKind.EXCEL -> R.mipmap.office_v2_file_excel
            OfficeFileKind.PPT -> R.mipmap.office_v2_file_ppt
            OfficeFileKind.PDF -> R.mipmap.office_v2_file_pdf
            OfficeFileKind.OTHER -> R.mipmap.office_v2_file_other
        }
    }

    // Matches a short type code, an extension or a file name to its file kind.
    private fun officeFileKind(source: String?): OfficeFileKind {
        // Null becomes an empty string and so maps to OTHER. Lowercasing with Locale.ROOT makes
        // "Report.DOCX" match as "report.docx", which gives WORD.
        val value = source.orEmpty().lowercase(Locale.ROOT)
        return when {
            // Exact values cover short codes and bare extensions; the suffix checks cover full
            // file names.
            value in listOf("w", "word", "doc", "docx") || value.endsWith(".doc") || value.endsWith(".docx") ->
                OfficeFileKind.WORD
            value in listOf("s", "sheet", "excel", "xls", "xlsx") || value.endsWith(".xls") || value.endsWith(".xlsx") ->
                OfficeFileKind.EXCEL
            value in listOf("p", "ppt", "pptx") || value.endsWith(".ppt") || value.endsWith(".pptx") ->
                OfficeFileKind.PPT
            value == "pdf" || value.endsWith(".pdf") -> OfficeFileKind.PDF
            else -> OfficeFileKind.OTHER
        }
    }

    private fun runTask(task: OfficeLoadingTask) {
        lifecycleScope.launch {
            // Network calls and file reads run on the IO dispatcher; the result comes back to
            // lifecycleScope's context, where the views are updated.
            val result = withContext(Dispatchers.IO) {
                loadTaskResult(task, this@OfficeLoadingActivity)
            }
            result
                .onSuccess { (fileId, editorUrl) ->
                    OfficeRecentDocumentStore.markUsed(this@OfficeLoadingActivity, fileId)
                    OfficeEditorActivity.start(this@OfficeLoadingActivity, editorUrl)
                    finish()
                }
                .onFailure { error ->
                    hasStartedTask = false
                    // hasStartedTask was reset just above so that a retry can start the task
                    // again, while this flag keeps onResume from restarting it on its own.
                    waitingForRetry = true
                    binding?.loadingProgress?.isVisible = false
                    binding?.tvLoadingTitle?.text = "暂时无法打开"
                    binding?.tvLoadingDesc?.text = error.message ?: "请检查网络后重试"
                    binding?.btnRetry?.isVisible = true
                    binding?.btnCancel?.text = "返回"
                }
        }
    }

    /**
     * Only code 10000 with non-null data counts as success; otherwise the server msg, or a message
     * with the code, goes into the exception.
     */
    private suspend fun createCloudFile(fileType: String, fileName: String): Pair<String, String> {
        val response = OfficeDemoApi.service.createFile(OfficeNewFileRequest(fileType = fileType, fileName = fileName))
        val data = response.data
        if (response.code == 10000 && data != null) {
            return data.file_id to OfficeDemoConfig.editorUrl(data.file_id)
        }
        throw IllegalStateException(response.msg ?: "新建失败：${response.code}")
    }

    /**
     * Runs one task against the server and gives the file id with its editor URL. A failure carries
     * the server msg when there is one, otherwise a Chinese message.
     */
    private suspend fun loadTaskResult(task: OfficeLoadingTask, context: Context): Result<Pair<String, String>> = runCatching {
        // Every failure leaves as an IllegalStateException. Those thrown in these branches keep
        // their message, and any other exception, such as an I/O error, is wrapped with a generic
        // message and kept as the cause.
        when (task) {
            is OfficeLoadingTask.NewFile -> createCloudFile(task.fileType, task.fileName)
            is OfficeLoadingTask.TemplateFile ->
                openedFile(OfficeDemoApi.service.createFromTemplate(task.template.id.orEmpty(), task.template.title), "模板创建失败")
            is OfficeLoadingTask.CloudFile -> {
                val response = OfficeDemoApi.service.getFile(task.fileId)
                // Only the response code is checked; the id and the editor URL come from the task
                // itself.
                if (response.code != 10000) throw IllegalStateException(response.msg ?: "文件打开失败：${response.code}")
                task.fileId to OfficeDemoConfig.editorUrl(task.fileId)
            }
            is OfficeLoadingTask.ImportedFile -> {
                // Sources are tried in order: content URI, then file path, then asset name. A null
                // stream from the resolver, or no source at all, ends in the read-failure
                // exception.
                val bytes = when {
                    !task.sourceUri.isNullOrBlank() ->
                        context.contentResolver.openInputStream(Uri.parse(task.sourceUri))?.use { it.readBytes() }
                    !task.sourcePath.isNullOrBlank() -> File(task.sourcePath).readBytes()
                    !task.assetName.isNullOrBlank() -> context.assets.open(task.assetName).use { it.readBytes() }
                    else -> null
                } ?: throw IllegalStateException("无法读取文件内容")
                // The whole file is held in memory and sent as a multipart part named file,
                // carrying the task's file name.
                val body = bytes.toRequestBody("application/octet-stream".toMediaTypeOrNull())
                openedFile(OfficeDemoApi.service.uploadFile(MultipartBody.Part.createFormData("file", task.fileName, body)), "文件导入失败")
            }
        }
    }.recoverCatching { error ->
        throw if (error is IllegalStateException) error else IllegalStateException("文件处理失败，请检查网络后重试", error)
    }

    /**
     * Unlike createCloudFile, this also requires a non-blank file_id, so a success code with an
     * empty id still fails with the given failure text and code.
     */
    private fun openedFile(response: OfficeApiResponse<OfficeCreatedFile>, failure: String): Pair<String, String> {
        val fileId = response.data?.file_id
        if (response.code == 10000 && !fileId.isNullOrBlank()) return fileId to OfficeDemoConfig.editorUrl(fileId)
        throw IllegalStateException(response.msg ?: "$failure：${response.code}")
    }
}

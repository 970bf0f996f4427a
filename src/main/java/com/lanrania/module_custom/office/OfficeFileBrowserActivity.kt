/*
 * Shows one list that merges office documents found on the device with the logged-in user's cloud
 * files, filtered by type chips and a keyword, and hands a tapped file to OfficeLoadingActivity.
 * Loading starts from initData through ensureStoragePermissionAndLoad and loadFiles, which runs
 * loadFilesInBackground on the IO dispatcher and stores the result in allFiles and
 * cloudLoadFailed. renderFiles then rebuilds the list and the empty-state panel from that state,
 * selectedType and the search text. The flags isLoading and isOpeningFile are shared by loading
 * and opening to decide the refresh button and progress bar, and loadVersion discards results from
 * a load that a newer one has replaced.
 */
package com.lanrania.module_custom.office

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.text.Editable
import android.text.TextWatcher
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lanrania.lib_base.activity.MVVMBaseActivity
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.lanrania.module_custom.R
import com.lanrania.module_custom.databinding.ActivityOfficeFileBrowserBinding
import com.lanrania.permission.PermissionRequester
import com.rz.lib_user.UserInfoManger
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OfficeFileBrowserActivity : MVVMBaseActivity<BaseViewModel, ActivityOfficeFileBrowserBinding>() {
    /**
     * Taps on a row go straight to openImportedFile.
     */
    private val adapter = BrowserFileAdapter(::openImportedFile)

    /**
     * No chip selects OTHER, so files whose extension maps to OTHER are only listed under ALL.
     */
    private enum class BrowserType { ALL, WORD, EXCEL, PPT, PDF, OTHER }

    companion object {
        private const val PERMISSION_TAG = "office_file_browser"

        fun start(context: Context) {
            context.startActivity(Intent(context, OfficeFileBrowserActivity::class.java))
        }
    }

    private var allFiles: List<LocalOfficeFile> = emptyList()
    private var cloudLoadFailed = false
    private var selectedType = BrowserType.ALL
    private var loadJob: Job? = null
    /**
     * Raised by one at the start of every load; a finished load only applies its result if this is
     * still its own number.
     */
    private var loadVersion = 0
    private var isLoading = false
    /**
     * Set while a tapped file is being launched; blocks further taps and dims the list.
     */
    private var isOpeningFile = false

    override fun createViewModel(): BaseViewModel = ViewModelProvider(this)[BaseViewModel::class.java]

    override fun createViewBinding(): ActivityOfficeFileBrowserBinding = ActivityOfficeFileBrowserBinding.inflate(layoutInflater)

    override fun initView() {
        binding.btnClose.setOnClickListener { finish() }
        binding.btnRefresh.setOnClickListener { ensureStoragePermissionAndLoad() }
        binding.btnClear.setOnClickListener { binding.etKeyword.text?.clear() }
        binding.rvBrowserFiles.adapter = adapter
        binding.etKeyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                binding.btnClear.isVisible = !s.isNullOrEmpty()
                renderFiles()
            }
        })
        // Each chip replaces the single selected type and redraws both the chips and the filtered
        // list.
        listOf(
            binding.chipRecent to BrowserType.ALL,
            binding.chipWord to BrowserType.WORD,
            binding.chipExcel to BrowserType.EXCEL,
            binding.chipPpt to BrowserType.PPT,
            binding.chipPdf to BrowserType.PDF
        ).forEach { (chip, type) ->
            chip.setOnClickListener {
                selectedType = type
                renderTypeChips()
                renderFiles()
            }
        }
        renderTypeChips()
    }

    override fun initData() {
        ensureStoragePermissionAndLoad()
    }

    override fun onResume() {
        super.onResume()
        // Coming back to this screen after a launch clears the opening state after a short delay,
        // unless the activity is already going away.
        if (isOpeningFile) {
            binding.root.postDelayed({
                if (!isFinishing && !isDestroyed) setOpeningState(false)
            }, 250)
        }
    }

    private fun ensureStoragePermissionAndLoad() {
        if (LocalOfficeFileScanner.hasStorageAccess(this)) {
            loadFiles()
            return
        }
        // The load runs even without storage access so cloud files still appear; the permission
        // callback then loads again.
        loadFiles()
        PermissionRequester.invoke(this, PERMISSION_TAG, "需要文件访问权限才能浏览本地文档") { loadFiles() }
    }

    private fun loadFiles() {
        val version = ++loadVersion
        // Cancels the previous load; the version check inside the coroutine also drops any result
        // that still arrives late.
        loadJob?.cancel()
        isLoading = true
        binding.progressBar.isVisible = true
        binding.btnRefresh.isEnabled = false
        binding.btnRefresh.alpha = 0.48f
        // The full-screen loading message is only shown when nothing is listed yet, so a refresh
        // keeps the current list visible.
        if (allFiles.isEmpty()) {
            binding.tvState.text = "正在加载文件…"
            binding.statePanel.isVisible = true
            binding.stateIconContainer.isVisible = false
            binding.btnStateAction.isVisible = false
            binding.rvBrowserFiles.isVisible = false
        }
        loadJob = lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                loadFilesInBackground(this@OfficeFileBrowserActivity)
            }
            // Ignore results of a load that has been superseded by a newer one
            if (version != loadVersion) return@launch
            isLoading = false
            binding.progressBar.isVisible = false
            binding.btnRefresh.isEnabled = true
            binding.btnRefresh.alpha = 1f
            allFiles = result.first
            cloudLoadFailed = result.second
            renderFiles()
        }
    }

    private fun renderFiles() {
        val keyword = binding.etKeyword.text?.toString()?.trim().orEmpty()
        // For example, with WORD selected and the keyword "rep", a file named "Report.DOCX" is
        // shown, because both the extension and the keyword match case-insensitively.
        val visible = allFiles
            .filter { selectedType == BrowserType.ALL || typeOf(it.name) == selectedType }
            .filter { keyword.isBlank() || it.name.contains(keyword, ignoreCase = true) }
        adapter.submitList(visible)
        binding.rvBrowserFiles.isVisible = visible.isNotEmpty()
        // While the first load is still running with nothing to show, the loading message wins and
        // no action button is offered.
        if (isLoading && allFiles.isEmpty()) {
            binding.statePanel.isVisible = true
            binding.stateIconContainer.isVisible = false
            binding.btnStateAction.isVisible = false
            binding.tvState.text = "正在加载文件…"
            return
        }
        binding.statePanel.isVisible = visible.isEmpty()
        binding.stateIconContainer.isVisible = visible.isEmpty()
        val hasStorageAccess = LocalOfficeFileScanner.hasStorageAccess(this)
        // The first matching branch wins: an empty overall list is explained by missing storage
        // access and/or a cloud failure, while a non-empty list that filters to nothing is
        // explained by the keyword.
        binding.tvState.text = when {
            allFiles.isEmpty() && !hasStorageAccess && cloudLoadFailed -> "文件加载失败，请检查网络并授予文件访问权限"
            allFiles.isEmpty() && !hasStorageAccess -> "未找到云端文档，授予文件访问权限后可浏览本地文档"
            allFiles.isEmpty() && cloudLoadFailed -> "暂无本地文档，云端文件加载失败"
            allFiles.isEmpty() -> "暂无办公文档"
            keyword.isBlank() -> "暂无文件"
            else -> "没有找到相关文件"
        }
        if (visible.isEmpty()) renderStateAction(keyword)
    }

    private fun renderStateAction(keyword: String) {
        val hasStorageAccess = LocalOfficeFileScanner.hasStorageAccess(this)
        // Order sets priority: clearing the search comes first, then resetting the type filter,
        // then asking for access, then reloading. The first lambda ends in Unit so every branch
        // has the same type.
        val action = when {
            keyword.isNotBlank() -> "清空搜索" to { binding.etKeyword.text?.clear(); Unit }
            allFiles.isNotEmpty() && selectedType != BrowserType.ALL -> "查看全部" to {
                selectedType = BrowserType.ALL
                renderTypeChips()
                renderFiles()
            }
            !hasStorageAccess -> "授权并刷新" to { ensureStoragePermissionAndLoad() }
            cloudLoadFailed -> "重新加载" to { loadFiles() }
            else -> "刷新文件" to { loadFiles() }
        }
        binding.btnStateAction.isVisible = true
        binding.btnStateAction.text = action.first
        binding.btnStateAction.contentDescription = action.first
        // The listener is replaced on each call, so only the action from the latest render runs.
        binding.btnStateAction.setOnClickListener { action.second() }
    }

    private fun renderTypeChips() {
        listOf(
            binding.chipRecent to BrowserType.ALL,
            binding.chipWord to BrowserType.WORD,
            binding.chipExcel to BrowserType.EXCEL,
            binding.chipPpt to BrowserType.PPT,
            binding.chipPdf to BrowserType.PDF
        ).forEach { (chip, type) ->
            chip.isSelected = selectedType == type
            chip.setTextColor(ContextCompat.getColor(this, if (chip.isSelected) R.color.office_text_on_brand else R.color.office_text_secondary))
            chip.setTypeface(Typeface.DEFAULT, if (chip.isSelected) Typeface.BOLD else Typeface.NORMAL)
        }
    }

    /**
     * With no dot the extension is empty and the file counts as OTHER; for "a.tar.gz" only "gz" is
     * checked.
     */
    private fun typeOf(name: String): BrowserType = when (name.substringAfterLast('.', "").lowercase()) {
        "doc", "docx" -> BrowserType.WORD
        "xls", "xlsx" -> BrowserType.EXCEL
        "ppt", "pptx" -> BrowserType.PPT
        "pdf" -> BrowserType.PDF
        else -> BrowserType.OTHER
    }

    private fun openImportedFile(file: LocalOfficeFile) {
        if (isOpeningFile) return
        setOpeningState(true)
        // Given to the launch calls so this browser can finish itself once the loading screen is
        // launched.
        val closeCurrent = { finish() }
        when {
            // A cloud file without a usable id falls through to the import path and is opened by
            // its uri or path instead.
            file.source == OfficeFileSource.CLOUD && !file.cloudFileId.isNullOrBlank() -> {
                OfficeLoadingActivity.startCloudFile(this, file.cloudFileId, file.name, closeCurrent)
            }
            else -> {
                OfficeLoadingActivity.startImportedFile(
                    context = this,
                    fileName = file.name,
                    fileType = fileTypeForImport(file),
                    sourceUri = file.contentUri?.toString(),
                    sourcePath = file.path,
                    onLaunched = closeCurrent
                )
            }
        }
        // Clears the opening state after two seconds if this activity is still alive.
        binding.root.postDelayed({
            if (!isFinishing && !isDestroyed) setOpeningState(false)
        }, 2000)
    }

    private fun setOpeningState(opening: Boolean) {
        isOpeningFile = opening
        // Refresh stays disabled while either a file is opening or a load is running.
        binding.btnRefresh.isEnabled = !opening && !isLoading
        binding.btnRefresh.alpha = if (binding.btnRefresh.isEnabled) 1f else 0.48f
        binding.rvBrowserFiles.isEnabled = !opening
        binding.rvBrowserFiles.alpha = if (opening) 0.56f else 1f
        // The progress bar is shared, so it stays visible while either of the two is active.
        binding.progressBar.isVisible = opening || isLoading
    }

    /**
     * Local files when storage access is granted, plus the server's files when logged in, newest
     * first. The Boolean is true when the cloud part could not be loaded.
     */
    private suspend fun loadFilesInBackground(context: Context): Pair<List<LocalOfficeFile>, Boolean> {
        // Without storage access the device is not scanned and only cloud files can appear.
        val localFiles = if (LocalOfficeFileScanner.hasStorageAccess(context)) LocalOfficeFileScanner.scan(context) else emptyList()
        // Not being logged in makes check throw, so it is reported as a cloud failure just like a
        // failed request.
        val cloudFiles = runCatching {
            check(UserInfoManger.checkLogin() && !UserInfoManger.getToken().isNullOrBlank()) { "未登录" }
            OfficeDemoApi.requireData(OfficeDemoApi.service.getFiles()).map { it.toBrowserFile() }
        }
        // A failed cloud part adds no files; both sources are merged and sorted newest first by
        // modifyTime.
        return (localFiles + cloudFiles.getOrDefault(emptyList())).sortedByDescending { it.modifyTime } to cloudFiles.isFailure
    }

    private fun OfficeFileItem.toBrowserFile(): LocalOfficeFile {
        // Cloud files carry their server id and are marked CLOUD so openImportedFile takes the
        // cloud branch.
        return LocalOfficeFile(name, size, modify_time.toMillisOrNow(), cloudFileId = id, source = OfficeFileSource.CLOUD)
    }

    private fun String?.toMillisOrNow(): Long {
        val text = this.orEmpty()
        // The patterns are tried in order and the first successful parse returns; a value with
        // seconds matches the first pattern, and one with only hours and minutes matches the
        // second.
        listOf("yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm").forEach { pattern ->
            runCatching {
                SimpleDateFormat(pattern, Locale.CHINA).parse(text)?.time
            }.getOrNull()?.let { return it }
        }
        // Null, empty or unparseable times become the current time, which sorts those files to the
        // top.
        return System.currentTimeMillis()
    }

    /**
     * Maps the extension to the type code passed to startImportedFile; any extension not listed,
     * including a missing one, gets "w".
     */
    private fun fileTypeForImport(file: LocalOfficeFile): String = when (file.name.substringAfterLast('.', "").lowercase()) {
        "xls", "xlsx" -> "s"
        "ppt", "pptx" -> "p"
        "pdf" -> "pdf"
        else -> "w"
    }
}

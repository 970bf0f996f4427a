/*
 * Drives the document tab: it builds an item list either from four bundled asset samples or from
 * the remote recent/files endpoints, then filters that list in memory by the selected type tab and
 * the search text each time either changes. Refreshes are numbered so that only the newest network
 * result touches the UI. Rename, delete, share and download all run between beginDocumentOperation
 * and endDocumentOperation, which share the operationInProgress flag, so only one such operation
 * runs at a time and the list is dimmed while it runs. These actions are reached from a bottom
 * sheet built in code, and most of its tiles go through AdSimpleUtils.checkShowPay before running.
 */
package com.lanrania.module_custom.ui

import android.app.DownloadManager
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Environment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.lanrania.lib_base.fragment.MVVMBaseFragment
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.lanrania.module_custom.R
import com.lanrania.module_custom.ad.AdSimpleUtils
import com.lanrania.module_custom.databinding.FragmentOfficeDocumentBinding
import com.lanrania.module_custom.office.OfficeDemoApi
import com.lanrania.module_custom.office.OfficeFileBrowserActivity
import com.lanrania.module_custom.office.OfficeFileItem
import com.lanrania.module_custom.office.OfficeLoadingActivity
import com.lanrania.module_custom.ui.document.OfficeDocumentAdapter
import com.lanrania.module_custom.ui.document.OfficeDocumentType
import com.lanrania.module_custom.ui.document.OfficeDocumentUiItem
import com.lanrania.module_custom.ui.document.OfficeRecentDocumentStore
import com.lanrania.module_custom.ui.document.officeDocumentTimestamp
import com.rz.lib_user.UserInfoManger
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 文档 Tab：展示最近文档与本地示例，并提供搜索、类型筛选、打开、重命名、删除、分享和下载入口。
 * 默认示例使用内置资源；云端文档通过演示接口获取下载地址。
 */
class OfficeDocumentFragment :
    MVVMBaseFragment<BaseViewModel, FragmentOfficeDocumentBinding>() {

    /**
     * One filter tab. A null type matches every document, which is how the first tab shows
     * everything.
     */
    private data class DocumentTab(
        val key: String,
        val title: String,
        val type: OfficeDocumentType?
    )

    /**
     * One tile in the action sheet. A disabled action can still be tapped so it can show
     * disabledReason in a toast. When payCheckedByAction is true, the tile calls onClick directly
     * instead of wrapping it in AdSimpleUtils.checkShowPay.
     */
    private data class DocumentAction(
        val iconRes: Int,
        val title: String,
        val destructive: Boolean = false,
        val payCheckedByAction: Boolean = false,
        val enabled: Boolean = true,
        val disabledReason: String? = null,
        val onClick: () -> Unit
    )

    /**
     * Order matters: onTabSelected uses the TabLayout position as an index into this list, and the
     * first entry is both the initial selection and the fallback.
     */
    private val tabs = listOf(
        DocumentTab("all", "全部", null),
        DocumentTab("word", "Word", OfficeDocumentType.WORD),
        DocumentTab("excel", "Excel", OfficeDocumentType.EXCEL),
        DocumentTab("ppt", "PPT", OfficeDocumentType.PPT),
        DocumentTab("pdf", "PDF", OfficeDocumentType.PDF),
        DocumentTab("other", "其他", OfficeDocumentType.OTHER)
    )

    /**
     * Bundled asset names. Each becomes a default item whose id is "asset:" plus the name and
     * whose type comes from its extension.
     */
    private val defaultAssets = listOf(
        "欢迎使用.docx",
        "欢迎使用.xlsx",
        "欢迎使用.ppt",
        "欢迎使用.pdf"
    )

    /**
     * The first callback opens a tapped document and the second opens the action sheet for it.
     */
    private val documentAdapter = OfficeDocumentAdapter(
        { openDocument(it) },
        { showActionSheet(it) }
    )

    /**
     * Unfiltered source list. renderDocuments derives the visible list from it, so every
     * assignment here has to be followed by renderDocuments before the screen reflects it.
     */
    private var allDocuments: List<OfficeDocumentUiItem> = emptyList()
    private var selectedTab: DocumentTab = tabs.first()
    /**
     * Kept so that a new refresh can cancel the previous request.
     */
    private var refreshJob: Job? = null
    /**
     * Incremented on every refresh. loadRemoteDocuments compares the value it captured with this
     * one: if refreshes 3 and 4 overlap, the result of 3 is dropped even when it arrives last.
     */
    private var refreshVersion = 0
    /**
     * Set by beginDocumentOperation and cleared by endDocumentOperation, so a second file
     * operation cannot start while one is running.
     */
    private var operationInProgress = false
    /**
     * Becomes true once a first list has been shown. onResume only reloads after that, and the
     * login toast appears only before it.
     */
    private var hasCompletedInitialLoad = false

    override fun createViewModel() = ViewModelProvider(this).get(BaseViewModel::class.java)

    override fun createViewBinding() = FragmentOfficeDocumentBinding.inflate(layoutInflater)

    override fun initView(rootView: View) {
        binding.rvDocuments.apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = documentAdapter
        }
        // Clearing the text triggers afterTextChanged, which hides this button and re-renders the
        // list.
        binding.btnClearSearch.setOnClickListener { binding.etSearch.text?.clear() }
        // The empty-state button serves two purposes. With no search text it opens the file
        // browser; otherwise it clears the search. This matches the label that renderDocuments
        // sets.
        binding.btnEmptyAction.setOnClickListener {
            if (binding.etSearch.text.isNullOrBlank()) {
                OfficeFileBrowserActivity.start(requireContext())
            } else {
                binding.etSearch.text?.clear()
            }
        }
        binding.etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            // Every edit re-filters the list that is already loaded; no network call is made.
            override fun afterTextChanged(s: Editable?) {
                binding.btnClearSearch.visibility = if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
                renderDocuments()
            }
        })
        setupTabs()
    }

    override fun initData() {
        refreshDocuments()
    }

    /**
     * The first resume is skipped because initData has already started the initial load. Later
     * resumes refresh quietly, without the progress bar.
     */
    override fun onResume() {
        super.onResume()
        if (hasCompletedInitialLoad) refreshDocuments(showLoading = false)
    }

    /**
     * Starts a new refresh and cancels any refresh still running. Without a login or a token it
     * never calls the network: it falls back to the default samples only if nothing is loaded yet,
     * so a list loaded earlier stays on screen.
     */
    private fun refreshDocuments(showLoading: Boolean = true) {
        val version = ++refreshVersion
        refreshJob?.cancel()
        if (!UserInfoManger.checkLogin() || UserInfoManger.getToken().isNullOrBlank()) {
            if (allDocuments.isEmpty()) {
                allDocuments = defaultDocumentItems()
            }
            // The progress bar is hidden here because an earlier cancelled refresh may have shown
            // it.
            binding.progressBar.visibility = View.GONE
            renderDocuments()
            if (!hasCompletedInitialLoad) {
                Toast.makeText(requireContext(), "请先登录，登录后即可加载云文档", Toast.LENGTH_SHORT).show()
            }
            // This branch counts as an initial load, so later resumes still retry and the login
            // toast is shown only once.
            hasCompletedInitialLoad = true
            return
        }
        if (showLoading) binding.progressBar.visibility = View.VISIBLE
        // The version captured here is what loadRemoteDocuments checks before it applies its
        // result.
        refreshJob = lifecycleScope.launch { loadRemoteDocuments(version) }
    }

    /**
     * Runs on the IO dispatcher. It calls the recent-files endpoint first and calls getFiles only
     * when that response is not successful; requireData then unwraps whichever response was
     * chosen. Any exception from either call or from requireData ends up in result instead of
     * propagating.
     */
    private suspend fun loadRemoteDocuments(version: Int) {
        val result = runCatching {
            withContext(Dispatchers.IO) {
                val recentCall = OfficeDemoApi.service.getRecentFiles()
                OfficeDemoApi.requireData(
                    if (recentCall.isSuccessful) recentCall else OfficeDemoApi.service.getFiles()
                )
            }
        }
        // 只处理最新一次刷新的结果
        if (!currentCoroutineContext().isActive || version != refreshVersion) return
        // Hidden only after the staleness check, so a newer refresh keeps its own loading state.
        binding.progressBar.visibility = View.GONE
        result.onSuccess { documents ->
            allDocuments = documents.map { it.toUiItem() }
            hasCompletedInitialLoad = true
            renderDocuments()
        }.onFailure {
            // On failure, the samples replace the list only when nothing was loaded before.
            // Otherwise the previous list stays and only a toast tells the user.
            if (allDocuments.isEmpty()) {
                allDocuments = defaultDocumentItems()
                hasCompletedInitialLoad = true
                renderDocuments()
                Toast.makeText(requireContext(), "云端加载失败，已显示本地示例文档", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(requireContext(), "云端刷新失败，已保留上次加载结果", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private suspend fun refreshDocuments(version: Int) {
        val recentResult = withContext(Dispatchers.IO) {
            loadRecentDocuments(requireContext())
        }
        // Drop stale results: a newer refresh started or the fragment detached during the load.
        if (version != refreshVersion || !isAdded) return

        // Recent files named like a default asset are dropped to avoid duplicates; newest first.
        recentResult.getOrNull()?.let { recentItems ->
            val cleanRecentItems = recentItems
                .filterNot { recent -> defaultAssets.any { it.equals(recent.name, ignoreCase = true) } }
                .sortedByDescending { officeDocumentTimestamp(it.modifyTime) }
            allDocuments = cleanRecentItems + defaultDocumentItems()
        }

        if (recentResult.isFailure) {
            // On failure the previous list is kept, using defaults only when empty.
            if (allDocuments.isEmpty()) {
                allDocuments = defaultDocumentItems()
            }
            Toast.makeText(requireContext(), "最近文档加载失败，已保留本地内容", Toast.LENGTH_SHORT).show()
        }

        binding.progressBar.visibility = View.GONE
        renderDocuments()
        hasCompletedInitialLoad = true
    }

    /**
     * The server's files, those recorded in OfficeRecentDocumentStore first and in its order, the
     * rest after them in the server's order.
     */
    private suspend fun loadRecentDocuments(context: Context): Result<List<OfficeDocumentUiItem>> = runCatching {
        val recentIds = OfficeRecentDocumentStore.recentIds(context)
        OfficeDemoApi.requireData(OfficeDemoApi.service.getFiles())
            .sortedBy { file -> recentIds.indexOf(file.id).takeIf { it >= 0 } ?: recentIds.size }
            .map { it.toUiItem() }
    }

    /**
     * removeAllTabs runs first so that calling this again does not duplicate tabs. Each tab gets a
     * custom TextView so updateTabStyles can restyle it. The second addTab argument preselects the
     * tab equal to selectedTab.
     */
    private fun setupTabs() {
        binding.llTypeTabs.removeAllTabs()
        tabs.forEach { tab ->
            binding.llTypeTabs.addTab(
                binding.llTypeTabs.newTab()
                    .setCustomView(TextView(requireContext()).apply {
                        text = tab.title
                        gravity = Gravity.CENTER
                        minWidth = dp(60)
                        setPadding(dp(14), 0, dp(14), 0)
                        textSize = 13f
                        layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            dp(40)
                        )
                    }),
                tab == selectedTab
            )
        }
        // Styles are applied once here because the initial selection is made before the listener
        // below is attached, so onTabSelected does not run for it.
        updateTabStyles()
        binding.llTypeTabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // getOrNull handles positions outside the tabs list by falling back to the all
                // tab.
                selectedTab = tabs.getOrNull(tab.position) ?: tabs.first()
                updateTabStyles()
                renderDocuments()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                updateTabStyles()
            }

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
    }

    /**
     * Reads the selection from the TabLayout itself, not from selectedTab, so the labels always
     * match what the widget shows.
     */
    private fun updateTabStyles() {
        for (index in 0 until binding.llTypeTabs.tabCount) {
            // Tabs whose custom view is not a TextView are skipped rather than causing a crash.
            val label = binding.llTypeTabs.getTabAt(index)?.customView as? TextView ?: continue
            val selected = index == binding.llTypeTabs.selectedTabPosition
            label.setBackgroundResource(
                if (selected) R.drawable.office_document_filter_active
                else R.drawable.office_document_filter_idle
            )
            label.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (selected) R.color.office_brand_deep
                    else R.color.office_text_secondary
                )
            )
            label.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }

    /**
     * Applies the type filter, then a case-insensitive substring match on the trimmed keyword. For
     * example, with the Excel tab and the keyword "rep", "Report.xlsx" is kept while "report.docx"
     * and "sales.xlsx" are dropped. The empty-state texts switch depending on whether a keyword is
     * present.
     */
    private fun renderDocuments() {
        val keyword = binding.etSearch.text?.toString().orEmpty().trim()
        val filtered = allDocuments
            .filter { selectedTab.type == null || it.type == selectedTab.type }
            .filter { keyword.isBlank() || it.name.contains(keyword, ignoreCase = true) }
        // The adapter receives a new filtered list on each call; allDocuments itself is never
        // changed here.
        documentAdapter.submitList(filtered)
        binding.emptyView.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        binding.rvDocuments.visibility = if (filtered.isEmpty()) View.GONE else View.VISIBLE
        binding.tvEmptyTitle.text = if (keyword.isBlank()) {
            "${selectedTab.title}暂无文档"
        } else {
            "没有找到相关文档"
        }
        binding.tvEmptyDesc.text = if (keyword.isBlank()) {
            "新建、编辑或导入文件后会显示在这里"
        } else {
            "换个关键词或切换类型再试试"
        }
        binding.btnEmptyAction.text = if (keyword.isBlank()) "打开已有文件" else "清空搜索"
        // The accessibility description follows whichever label was just set.
        binding.btnEmptyAction.contentDescription = binding.btnEmptyAction.text
    }

    /**
     * Returns false and shows a toast when another operation is running, and callers then return
     * at once. After a true result, endDocumentOperation has to run to re-enable the list, search
     * box, tabs and empty-state button.
     */
    private fun beginDocumentOperation(): Boolean {
        if (operationInProgress) {
            Toast.makeText(requireContext(), "上一个文件操作尚未完成", Toast.LENGTH_SHORT).show()
            return false
        }
        operationInProgress = true
        binding.progressBar.visibility = View.VISIBLE
        binding.rvDocuments.isEnabled = false
        binding.rvDocuments.alpha = 0.58f
        binding.etSearch.isEnabled = false
        binding.llTypeTabs.isEnabled = false
        binding.btnEmptyAction.isEnabled = false
        return true
    }

    private fun endDocumentOperation() {
        operationInProgress = false
        binding.progressBar.visibility = View.GONE
        binding.rvDocuments.isEnabled = true
        binding.rvDocuments.alpha = 1f
        binding.etSearch.isEnabled = true
        binding.llTypeTabs.isEnabled = true
        binding.btnEmptyAction.isEnabled = true
    }

    /**
     * Builds the sheet entirely in code: a drag handle, a header with a title, the file subtitle
     * and a close button, then two rows of three action tiles. For default samples, rename and
     * delete are marked disabled, so tapping them only shows their reason.
     */
    private fun showActionSheet(item: OfficeDocumentUiItem) {
        val dialog = BottomSheetDialog(requireContext())
        val container = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(10), dp(20), dp(22))
            setBackgroundResource(R.drawable.office_bottom_sheet_bg)
        }
        container.addView(
            View(requireContext()).apply {
                setBackgroundResource(R.drawable.office_sheet_handle)
                layoutParams = LinearLayout.LayoutParams(dp(40), dp(4)).apply {
                    gravity = Gravity.CENTER_HORIZONTAL
                }
                // The handle is decorative, so screen readers skip it.
                importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
        )

        val header = LinearLayout(requireContext()).apply {
            gravity = Gravity.CENTER_VERTICAL
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = dp(12) }
        }
        val titleColumn = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // Zero width with weight 1 lets the title column fill the space left beside the fixed
            // 48dp close button.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        }
        titleColumn.addView(
            TextView(requireContext()).apply {
                text = "文件操作"
                setTextColor(ContextCompat.getColor(requireContext(), R.color.office_text_primary))
                textSize = 19f
                typeface = Typeface.DEFAULT_BOLD
                maxLines = 1
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            }
        )
        titleColumn.addView(
            TextView(requireContext()).apply {
                text = "${item.name} · ${item.sheetSubtitle()}"
                setTextColor(ContextCompat.getColor(requireContext(), R.color.office_text_secondary))
                textSize = 13f
                maxLines = 1
                // Middle ellipsis keeps both the start of the name and the trailing type text
                // visible on one line.
                ellipsize = TextUtils.TruncateAt.MIDDLE
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dp(4) }
            }
        )
        header.addView(titleColumn)
        header.addView(
            ImageView(requireContext()).apply {
                setImageResource(R.mipmap.office_v2_close)
                setColorFilter(ContextCompat.getColor(requireContext(), R.color.office_text_primary))
                scaleType = ImageView.ScaleType.CENTER
                setPadding(dp(13), dp(13), dp(13), dp(13))
                setBackgroundResource(R.drawable.office_v2_circle_idle)
                contentDescription = "关闭"
                layoutParams = LinearLayout.LayoutParams(dp(48), dp(48))
                setOnClickListener { dialog.dismiss() }
            }
        )
        container.addView(header)

        val actionTiles = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(0, dp(20), 0, 0)
        }
        // Each inner list is one row. Rows after the first get a top margin, and only the last
        // tile in a row has no end margin.
        listOf(
            listOf(
                DocumentAction(R.mipmap.office_v2_action_edit, "编辑", payCheckedByAction = true) {
                    openDocument(item)
                },
                DocumentAction(
                    R.mipmap.office_v2_action_rename,
                    "重命名",
                    enabled = !item.isDefault,
                    disabledReason = "默认示例需先编辑并生成云端文件，才能重命名"
                ) { showRenameDialog(item) },
                DocumentAction(R.mipmap.office_v2_action_share, "分享") { shareDocument(item) }
            ),
            listOf(
                DocumentAction(R.mipmap.office_v2_action_download, "下载") {
                    downloadDocument(item, saveAs = false)
                },
                DocumentAction(R.mipmap.office_v2_action_save_as, "另存为") {
                    downloadDocument(item, saveAs = true)
                },
                DocumentAction(
                    R.mipmap.office_v2_action_delete,
                    "删除",
                    destructive = true,
                    enabled = !item.isDefault,
                    disabledReason = "默认示例内置在应用中，不能删除"
                ) { showDeleteDialog(item) }
            )
        ).forEachIndexed { rowIndex, actions ->
            val row = LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                actions.forEachIndexed { index, action ->
                    addView(createActionTile(action, dialog, index == actions.lastIndex))
                }
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { if (rowIndex > 0) topMargin = dp(10) }
            }
            actionTiles.addView(row)
        }
        container.addView(actionTiles)

        dialog.setContentView(container)
        dialog.show()
    }

    /**
     * Tiles split a row equally through zero width and weight 1, and each is 92dp tall.
     * Destructive actions use the danger background and color for both the icon and the label.
     */
    private fun createActionTile(
        action: DocumentAction,
        dialog: BottomSheetDialog,
        isLast: Boolean
    ): View {
        return LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(dp(4), dp(10), dp(4), dp(8))
            layoutParams = LinearLayout.LayoutParams(
                0,
                dp(92),
                1f
            ).apply {
                if (!isLast) marginEnd = dp(10)
            }
            setBackgroundResource(
                if (action.destructive) R.drawable.office_sheet_action_danger_bg
                else R.drawable.office_sheet_action_bg
            )
            // The tile stays enabled even when the action is disabled, so a tap can explain why.
            // The lower alpha and the spoken "unavailable" description mark the disabled state
            // instead.
            isEnabled = true
            alpha = if (action.enabled) 1f else 0.62f
            contentDescription = if (action.enabled) {
                action.title
            } else {
                "${action.title}，暂不可用，${action.disabledReason.orEmpty()}"
            }
            setOnClickListener {
                // A disabled tap never dismisses the sheet and never runs onClick.
                if (!action.enabled) {
                    Toast.makeText(
                        requireContext(),
                        action.disabledReason ?: "当前文件暂不支持此操作",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // The sheet is dismissed before the action starts, in both the direct branch
                    // and the checkShowPay branch.
                    dialog.dismiss()
                    if (action.payCheckedByAction) action.onClick()
                    else AdSimpleUtils.checkShowPay(requireActivity(), 1) { action.onClick() }
                }
            }
            val color = ContextCompat.getColor(
                requireContext(),
                if (action.destructive) R.color.office_type_pdf else R.color.office_brand
            )
            addView(
                ImageView(requireContext()).apply {
                    setImageResource(action.iconRes)
                    setColorFilter(color)
                    setBackgroundResource(R.drawable.office_sheet_icon_bg)
                    setPadding(dp(11), dp(11), dp(11), dp(11))
                    layoutParams = LinearLayout.LayoutParams(dp(46), dp(46))
                }
            )
            addView(
                TextView(requireContext()).apply {
                    text = action.title
                    gravity = Gravity.CENTER
                    setTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            if (action.destructive) R.color.office_type_pdf else R.color.office_text_primary
                        )
                    )
                    textSize = 13f
                    typeface = Typeface.DEFAULT_BOLD
                    maxLines = 1
                    ellipsize = TextUtils.TruncateAt.END
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = dp(6) }
                }
            )
        }
    }

    /**
     * Combines a type label with the item's origin. For the bundled .xlsx sample this gives "Excel
     * 表格 · 默认示例".
     */
    private fun OfficeDocumentUiItem.sheetSubtitle(): String {
        val typeLabel = when (type) {
            OfficeDocumentType.WORD -> "Word 文档"
            OfficeDocumentType.EXCEL -> "Excel 表格"
            OfficeDocumentType.PPT -> "PPT 演示"
            OfficeDocumentType.PDF -> "PDF 文件"
            OfficeDocumentType.OTHER -> "其他文件"
        }
        return "$typeLabel · ${if (isDefault) "默认示例" else "最近文档"}"
    }

    /**
     * Bundled samples open as imported files from assets, using the item name when assetName is
     * null. Cloud items open by id.
     */
    private fun openDocument(item: OfficeDocumentUiItem) {
        if (item.isDefault) {
            OfficeLoadingActivity.startImportedFile(
                requireContext(),
                item.name,
                item.fileTypeForImport(),
                assetName = item.assetName ?: item.name
            )
        } else {
            OfficeLoadingActivity.startCloudFile(requireContext(), item.id, item.name)
        }
    }

    /**
     * The early return repeats the disabled state shown in the sheet, so other callers are covered
     * too. renamedFileError is passed as the validator, and a null result from it means the name
     * is acceptable.
     */
    private fun showRenameDialog(item: OfficeDocumentUiItem) {
        if (item.isDefault) {
            Toast.makeText(requireContext(), "默认文档编辑后会生成云端文件，再进行重命名", Toast.LENGTH_SHORT).show()
            return
        }
        OfficeDialogUtils.showInputDialog(
            requireContext(),
            "重命名",
            "修改后会同步到最近文档列表。",
            item.name,
            positiveText = "保存",
            validator = { renamedFileError(item, it) }
        ) { renameDocument(item, it) }
    }

    /**
     * finalName adds the old extension when the user typed none. Success requires a response code
     * of 10000, and any exception counts as failure. isAdded is checked before views are touched
     * because the fragment may have been detached while the request ran.
     */
    private fun renameDocument(item: OfficeDocumentUiItem, newName: String) {
        if (!beginDocumentOperation()) return
        val finalName = normalizedRenamedFileName(item, newName)
        lifecycleScope.launch {
            val success = withContext(Dispatchers.IO) {
                runCatching { OfficeDemoApi.service.renameFile(item.id, finalName).code == 10000 }
                    .getOrDefault(false)
            }
            if (!isAdded) return@launch
            endDocumentOperation()
            Toast.makeText(
                requireContext(),
                if (success) "重命名成功" else "重命名失败",
                Toast.LENGTH_SHORT
            ).show()
            // The refresh is silent, and on success it replaces allDocuments with the server's
            // list.
            if (success) refreshDocuments(showLoading = false)
        }
    }

    /**
     * Returns an error message, or null for a valid name. Blank names and names with path or
     * reserved characters are rejected. If the new name has a dot, its extension must match the
     * old one ignoring case: for "plan.docx", "new.DOCX" and "new" pass, while "new.pdf" fails.
     */
    private fun renamedFileError(item: OfficeDocumentUiItem, input: String): String? {
        val newName = input.trim()
        if (newName.isBlank()) return "文件名不能为空"
        if (newName.contains(Regex("[\\\\/:*?\"<>|]"))) return "文件名包含无效字符"
        val oldExtension = item.name.substringAfterLast('.', "")
        val newExtension = newName.substringAfterLast('.', "")
        if (newName.contains('.') && !newExtension.equals(oldExtension, ignoreCase = true)) {
            return "重命名不能修改文件类型"
        }
        return null
    }

    /**
     * For an old name "plan.docx", input " new " becomes "new.docx". Input that already contains a
     * dot is kept as typed after trimming. If the old name has no extension, the trimmed input is
     * returned unchanged.
     */
    private fun normalizedRenamedFileName(item: OfficeDocumentUiItem, input: String): String {
        val newName = input.trim()
        if (newName.contains('.')) return newName
        val oldExtension = item.name.substringAfterLast('.', "")
        return if (oldExtension.isNotBlank()) "$newName.$oldExtension" else newName
    }

    /**
     * Default samples have no server id, so deletion is refused here as well as in the sheet.
     */
    private fun showDeleteDialog(item: OfficeDocumentUiItem) {
        if (item.isDefault) {
            Toast.makeText(requireContext(), "默认文档不可删除", Toast.LENGTH_SHORT).show()
            return
        }
        OfficeDialogUtils.showConfirmDialog(
            requireContext(),
            "删除文档",
            "确定删除「${item.name}」？删除后无法在最近文档中恢复。",
            "删除",
            destructive = true
        ) { deleteDocument(item) }
    }

    /**
     * Uses the same lock, success code and detach check as renameDocument.
     */
    private fun deleteDocument(item: OfficeDocumentUiItem) {
        if (!beginDocumentOperation()) return
        lifecycleScope.launch {
            val success = withContext(Dispatchers.IO) {
                runCatching { OfficeDemoApi.service.deleteFile(item.id).code == 10000 }
                    .getOrDefault(false)
            }
            if (!isAdded) return@launch
            endDocumentOperation()
            Toast.makeText(
                requireContext(),
                if (success) "删除成功" else "删除失败",
                Toast.LENGTH_SHORT
            ).show()
            if (success) {
                // The id is also removed from OfficeRecentDocumentStore before the refresh, so the
                // local recent record no longer lists the deleted file.
                OfficeRecentDocumentStore.remove(requireContext(), item.id)
                refreshDocuments(showLoading = false)
            }
        }
    }

    /**
     * The application context is captured before launching so that the IO work does not use the
     * fragment's context. The file is prepared off the main thread and is shared only if the
     * fragment is still attached.
     */
    private fun shareDocument(item: OfficeDocumentUiItem) {
        if (!beginDocumentOperation()) return
        val applicationContext = requireContext().applicationContext
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                runCatching { prepareLocalShareFile(applicationContext, item) }
            }
            if (!isAdded) return@launch
            endDocumentOperation()
            // Every failure, whether an asset, network or server-code error, produces the same
            // toast.
            result.onSuccess { file -> shareLocalFile(file) }
                .onFailure {
                    Toast.makeText(
                        requireContext(),
                        "文件下载失败，请稍后重试",
                        Toast.LENGTH_SHORT
                    ).show()
                }
        }
    }

    /**
     * Each item and version gets its own cache folder named from the hex hash of the id plus the
     * version, so a new version never reuses an old copy. Samples are copied from assets. Cloud
     * files need a download URL from downloadFile; otherwise an IOException is thrown carrying the
     * server message or a default text.
     */
    private suspend fun prepareLocalShareFile(
        context: Context,
        item: OfficeDocumentUiItem
    ): File {
        // A version of 0 or below is treated as 1, both for the folder name and for the download
        // request.
        val version = item.version.takeIf { it > 0 } ?: 1
        val shareDir = File(
            context.cacheDir,
            "office_share/${Integer.toHexString(item.id.hashCode())}_$version"
        ).apply { mkdirs() }
        val target = File(shareDir, safeShareFileName(item.name))

        if (item.isDefault) {
            val assetName = item.assetName ?: item.name
            // The copy overwrites any file already at target, so repeated shares of a sample
            // always copy it again.
            context.assets.open(assetName).use { input ->
                FileOutputStream(target).use { output -> input.copyTo(output) }
            }
            return target
        }

        val response = OfficeDemoApi.service.downloadFile(item.id, version)
        val downloadUrl = response.takeIf { it.code == 10000 }?.data?.downloadUrl
            ?: throw IOException(response.msg ?: "暂未获取到下载地址")
        return downloadToLocalFile(downloadUrl, target)
    }

    private fun downloadToLocalFile(url: String, target: File): File {
        // Downloads into a hidden .part file whose name includes System.nanoTime, so two downloads
        // to the same target do not write the same partial file.
        val partialFile = File(target.parentFile, ".${target.name}.${System.nanoTime()}.part")
        try {
            val request = Request.Builder().url(url).get().build()
            shareDownloadClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    throw IOException("文件下载失败：HTTP ${response.code}")
                }
                val body = response.body ?: throw IOException("文件下载内容为空")
                body.byteStream().use { input ->
                    partialFile.outputStream().buffered().use { output -> input.copyTo(output) }
                }
            }
            // An empty result counts as a failure, so target is never replaced by an empty file.
            if (partialFile.length() <= 0L) throw IOException("文件下载内容为空")
            // target is overwritten only after the full body has arrived. Any failure deletes the
            // partial file and rethrows, so the caller's runCatching sees it.
            partialFile.copyTo(target, overwrite = true)
            partialFile.delete()
            return target
        } catch (throwable: Throwable) {
            partialFile.delete()
            throw throwable
        }
    }

    /**
     * The content URI comes from FileProvider. The read-permission flag and the ClipData let the
     * receiving app open it. Any exception while building the URI or starting the chooser leads to
     * the same toast.
     */
    private fun shareLocalFile(file: File) {
        runCatching {
            val uri = fileUri(file)
            val intent = Intent(Intent.ACTION_SEND).apply {
                type = mimeType(file.name)
                putExtra(Intent.EXTRA_STREAM, uri)
                clipData = ClipData.newRawUri(file.name, uri)
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            startActivity(Intent.createChooser(intent, "分享文档"))
        }.onFailure {
            Toast.makeText(requireContext(), "没有找到可分享文件的应用", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Keeps only the last path segment, so "a/b\c.pdf" becomes "c.pdf". It then replaces control
     * characters and reserved characters with underscores. A blank result falls back to
     * "office_document".
     */
    private fun safeShareFileName(name: String): String {
        val fileName = name.substringAfterLast('/').substringAfterLast('\\')
        val safeName = fileName.replace(Regex("[\\u0000-\\u001F<>:\"/\\\\|?*]"), "_").trim()
        return safeName.ifBlank { "office_document" }
    }

    /**
     * Samples are copied straight into app-specific external Documents storage. For cloud files a
     * URL is fetched and handed to DownloadManager, so the lock is released once the URL is known,
     * not when the file has finished downloading. Save-as prefixes the name with 副本_ and a
     * yyyyMMdd_HHmmss stamp.
     */
    private fun downloadDocument(item: OfficeDocumentUiItem, saveAs: Boolean) {
        if (!beginDocumentOperation()) return
        if (item.isDefault) {
            val applicationContext = requireContext().applicationContext
            lifecycleScope.launch {
                val result = withContext(Dispatchers.IO) {
                    runCatching { copyAssetToExternal(applicationContext, item, saveAs) }
                }
                if (!isAdded) return@launch
                endDocumentOperation()
                result.onSuccess { file ->
                    Toast.makeText(
                        requireContext(),
                        "已保存：${file.absolutePath}",
                        Toast.LENGTH_LONG
                    ).show()
                }.onFailure {
                    Toast.makeText(requireContext(), "保存失败，请稍后重试", Toast.LENGTH_SHORT).show()
                }
            }
            // Returns so that the cloud branch below never runs for a bundled sample.
            return
        }
        lifecycleScope.launch {
            val url = withContext(Dispatchers.IO) {
                runCatching {
                    OfficeDemoApi.service.downloadFile(item.id, item.version)
                        .takeIf { it.code == 10000 }?.data?.downloadUrl
                }.getOrNull()
            }
            if (!isAdded) return@launch
            endDocumentOperation()
            if (!url.isNullOrBlank()) {
                // A blank or missing URL, a non-10000 code and an exception all lead to the same
                // toast in the else branch.
                enqueueDownload(url, if (saveAs) "副本_${timestamp()}_${item.name}" else item.name)
            } else {
                Toast.makeText(requireContext(), "暂未获取到下载地址", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private suspend fun downloadDocumentResult(
        appContext: Context,
        item: OfficeDocumentUiItem,
        saveAs: Boolean
    ): Result<File> {
        // Any exception from the copy becomes a failed Result instead of propagating.
        return runCatching {
            copyAssetToExternal(appContext, item, saveAs)
        }
    }

    private suspend fun fetchDownloadUrl(item: OfficeDocumentUiItem): String? {
        // Versions of zero or below are sent as 1; any failure returns null.
        return runCatching {
            OfficeDemoApi.service.downloadFile(
                item.id,
                item.version.takeIf { it > 0 } ?: 1
            ).data?.downloadUrl
        }.getOrNull()
    }

    /**
     * Built fresh on each call. Sizes are read from the assets, and an asset that cannot be read
     * gets size 0.
     */
    private fun defaultDocumentItems(): List<OfficeDocumentUiItem> {
        return defaultAssets.map { assetName ->
            OfficeDocumentUiItem(
                id = "asset:$assetName",
                name = assetName,
                type = typeOf(assetName),
                size = assetSize(assetName),
                modifyTime = "默认文档",
                isDefault = true,
                assetName = assetName
            )
        }
    }

    /**
     * The type comes from the file extension, not from the server. A null modify_time becomes an
     * empty string.
     */
    private fun OfficeFileItem.toUiItem(): OfficeDocumentUiItem {
        return OfficeDocumentUiItem(
            id = id,
            name = name,
            type = typeOf(name),
            size = size,
            version = version,
            modifyTime = modify_time.orEmpty()
        )
    }

    /**
     * Maps the extension to the type code passed to startImportedFile. Any extension other than
     * the presentation, spreadsheet or pdf ones, including no extension at all, falls to "w".
     */
    private fun OfficeDocumentUiItem.fileTypeForImport(): String {
        return when (name.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "ppt", "pptx" -> "p"
            "xls", "xlsx" -> "s"
            "pdf" -> "pdf"
            else -> "w"
        }
    }

    /**
     * Uses internal filesDir when external storage is unavailable. An existing file with the same
     * name is overwritten, which is why plain download reuses the asset name while save-as adds a
     * timestamp.
     */
    private fun copyAssetToExternal(
        context: Context,
        item: OfficeDocumentUiItem,
        saveAs: Boolean
    ): File {
        val assetName = item.assetName ?: item.name
        val exportDir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS)
            ?: context.filesDir
        if (!exportDir.exists()) exportDir.mkdirs()
        val targetName = if (saveAs) "副本_${timestamp()}_$assetName" else assetName
        val targetFile = File(exportDir, targetName)
        context.assets.open(assetName).use { input ->
            targetFile.outputStream().use { output -> input.copyTo(output) }
        }
        return targetFile
    }

    /**
     * DownloadManager performs the transfer and places the file under fileName in the public
     * Downloads folder. The toast only confirms that the request was queued.
     */
    private fun enqueueDownload(url: String, fileName: String) {
        val manager = requireContext().getSystemService(
            Context.DOWNLOAD_SERVICE
        ) as DownloadManager
        manager.enqueue(
            DownloadManager.Request(Uri.parse(url))
                .setTitle(fileName)
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
        )
        Toast.makeText(requireContext(), "已开始下载", Toast.LENGTH_SHORT).show()
    }

    /**
     * The authority must match a FileProvider declared as the package name plus ".provider".
     * getUriForFile throws for files outside its configured paths, and shareLocalFile catches
     * that.
     */
    private fun fileUri(file: File): Uri {
        return FileProvider.getUriForFile(
            requireContext(),
            "${requireContext().packageName}.provider",
            file
        )
    }

    /**
     * The value returned by available() is used as the size, and any failure gives 0.
     */
    private fun assetSize(assetName: String): Long {
        return runCatching { requireContext().assets.open(assetName).use { it.available().toLong() } }
            .getOrDefault(0L)
    }

    /**
     * Matching ignores case because the extension is lowercased with Locale.ROOT. A name without a
     * dot gives an empty extension and maps to OTHER.
     */
    private fun typeOf(name: String): OfficeDocumentType {
        return when (name.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "doc", "docx" -> OfficeDocumentType.WORD
            "xls", "xlsx" -> OfficeDocumentType.EXCEL
            "ppt", "pptx" -> OfficeDocumentType.PPT
            "pdf" -> OfficeDocumentType.PDF
            else -> OfficeDocumentType.OTHER
        }
    }

    private fun mimeType(name: String): String {
        return when (name.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "doc" -> "application/msword"
            "docx" -> "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            "xls" -> "application/vnd.ms-excel"
            "xlsx" -> "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
            "ppt" -> "application/vnd.ms-powerpoint"
            "pptx" -> "application/vnd.openxmlformats-officedocument.presentationml.presentation"
            "pdf" -> "application/pdf"
            else -> "*/*"
        }
    }

    /**
     * Locale.CHINA keeps the output format independent of the device locale.
     */
    private fun timestamp(): String =
        SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(Date())

    /**
     * Rounds to the nearest pixel. At density 2.75, dp(13) = 13 × 2.75 + 0.5 = 36.25, which
     * becomes 36.
     */
    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        // Shared by all fragment instances so that connections are reused. The 90-second read
        // timeout lets large share downloads keep streaming.
        private val shareDownloadClient = OkHttpClient.Builder()
            .connectTimeout(20, TimeUnit.SECONDS)
            .readTimeout(90, TimeUnit.SECONDS)
            .build()
    }
}

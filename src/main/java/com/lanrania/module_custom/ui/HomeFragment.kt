/*
 * Runs the home screen, which offers three things: creating a blank Excel, Word or PPT file,
 * opening an existing file, and a horizontal row of recommended Excel templates. initView wires
 * every button and selects the Excel create type. initData starts the template request. Both
 * bottom sheets are built in code with BottomSheetDialog. Every action ends in an
 * OfficeLoadingActivity start call, the in-app file browser, the template search screen, or a
 * switch to the host's template tab. The template load shares homeTemplateLoadJob and
 * homeTemplateRequestVersion, so only the newest request may change the list or its state text.
 */
package com.lanrania.module_custom.ui

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.provider.OpenableColumns
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.lanrania.lib_base.fragment.MVVMBaseFragment
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.lanrania.module_custom.R
import com.lanrania.module_custom.databinding.FragmentHomeLayoutBinding
import com.lanrania.module_custom.office.OfficeFileBrowserActivity
import com.lanrania.module_custom.office.OfficeLoadingActivity
import com.lanrania.module_custom.ui.template.HomeTemplateAdapter
import com.lanrania.module_custom.ui.template.OfficeTemplateApi
import com.lanrania.module_custom.ui.template.OfficeTemplateItem
import com.lanrania.module_custom.ui.template.OfficeTemplateSearchActivity
import com.lanrania.module_custom.ui.template.requireTemplateData

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 首页。
 *
 * 创建新文件先选择 Excel / Word / PPT，再直接创建或进入模板中心；
 * 文件操作只提供「应用内文件浏览」和「系统文件选择器」两种入口。
 */
class HomeFragment : MVVMBaseFragment<BaseViewModel, FragmentHomeLayoutBinding>() {

    /**
     * The coroutine of the latest template request. loadHomeTemplates cancels it before launching
     * a replacement, so at most one request is active at a time.
     */
    private var homeTemplateLoadJob: Job? = null
    /**
     * Only ever incremented. Each load captures its own value, and a callback whose captured value
     * no longer matches returns without touching the views.
     */
    private var homeTemplateRequestVersion = 0

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the fragment reaches STARTED. OpenDocument delivers a null Uri when the user backs
     * out of the picker, and then nothing happens.
     */
    private val systemFilePicker: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            if (uri != null) {
                // Asks for a persistable read grant before opening the file, so the Uri can still
                // be read after this session. If the provider refuses, the helper swallows the
                // error and the import goes ahead anyway.
                takePersistableUriPermissionSafe(requireContext().contentResolver, uri)
                openImportedUri(uri)
            }
        }

    /**
     * Click positions are resolved through getItem, so a position with no item is ignored rather
     * than failing.
     */
    private val homeTemplateAdapter = HomeTemplateAdapter()
    /**
     * The fixed row height in dp, applied only when the list has items. It is converted to pixels
     * in updateHomeTemplateListHeight.
     */
    private val homeTemplateItemHeightDp = 190

    /**
     * Scoped to this fragment, so the view model lives as long as the fragment does.
     */
    override fun createViewModel(): BaseViewModel {
        return ViewModelProvider(this)[BaseViewModel::class.java]
    }

    override fun createViewBinding(): FragmentHomeLayoutBinding {
        return FragmentHomeLayoutBinding.inflate(layoutInflater)
    }

    override fun initView(rootView: View) {
        binding.btnOpenOfficeDemo.setOnClickListener {
            OfficeTemplateSearchActivity.start(requireContext())
        }
        binding.rvHomeTemplates.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
        binding.rvHomeTemplates.adapter = homeTemplateAdapter
        // Not a fixed size, because updateHomeTemplateListHeight switches the list height between
        // 0 and the item height after each load.
        binding.rvHomeTemplates.setHasFixedSize(false)
        homeTemplateAdapter.onItemClick = { _, position ->
            homeTemplateAdapter.getItem(position)?.let { useTemplateAndOpen(it) }
        }

        binding.btnOpenFiles.setOnClickListener { showOpenMethodSheet() }

        // These buttons are looked up through the root view instead of through binding fields.
        binding.root.findViewById<View>(R.id.btnNewExcel).setOnClickListener {
            // "s", "w" and "p" are the file type codes passed on to OfficeLoadingActivity.
            // fileTypeForImport produces the same three codes for imported files.
            showNewFileDialog("s", "xlsx", "新建表格")
        }
        binding.root.findViewById<View>(R.id.btnTemplateExcel).setOnClickListener {
            // Template doc types order Word 0, Excel 1, PPT 2. This differs from the create-type
            // order used by selectCreateType.
            navigateToTemplateTab(OfficeTemplateFragment.DOC_TYPE_EXCEL)
        }
        binding.root.findViewById<View>(R.id.btnNewWord).setOnClickListener {
            showNewFileDialog("w", "docx", "新建文档")
        }
        binding.root.findViewById<View>(R.id.btnTemplateWord).setOnClickListener {
            navigateToTemplateTab(OfficeTemplateFragment.DOC_TYPE_WORD)
        }
        binding.root.findViewById<View>(R.id.btnNewPpt).setOnClickListener {
            showNewFileDialog("p", "pptx", "新建PPT")
        }
        binding.root.findViewById<View>(R.id.btnTemplatePpt).setOnClickListener {
            navigateToTemplateTab(OfficeTemplateFragment.DOC_TYPE_PPT)
        }

        // Create-type indexes are 0 Excel, 1 Word and 2 PPT. They must match the button order
        // listed in selectCreateType and the child order of taskSwitcher.
        binding.btnTypeExcel.setOnClickListener { selectCreateType(0) }
        binding.btnTypeWord.setOnClickListener { selectCreateType(1) }
        binding.btnTypePpt.setOnClickListener { selectCreateType(2) }

        // Below 360dp of screen width the hint is hidden, which leaves room for the rest of the
        // row.
        binding.tvOpenFileHint.visibility =
            if (resources.configuration.screenWidthDp < 360) View.GONE else View.VISIBLE
        // Applies the selected look to the Excel button and shows the first taskSwitcher page when
        // the view is first built.
        selectCreateType(0)
    }

    /**
     * Starts the recommended template request once the view is ready. A failed request can later
     * restart it through the retry click.
     */
    override fun initData() {
        loadHomeTemplates()
    }

    /**
     * Builds the open-file sheet in code: a handle, a title row with a close button, a subtitle
     * and two equal-width option cards. Each card dismisses the dialog before starting its action,
     * so the sheet is gone when the next screen or the picker appears.
     */
    private fun showOpenMethodSheet() {
        val dialog = BottomSheetDialog(requireContext())
        val sheet = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(20), dp(10), dp(20), dp(28))
            setBackgroundResource(R.drawable.office_bottom_sheet_bg)
            addView(sheetHandle())

            addView(LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dp(12) }
                addView(TextView(requireContext()).apply {
                    text = "打开已有文件"
                    setTextColor(ContextCompat.getColor(context, R.color.office_text_primary))
                    textSize = 21f
                    typeface = Typeface.DEFAULT_BOLD
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                addView(sheetCloseButton { dialog.dismiss() })
            })

            addView(TextView(requireContext()).apply {
                text = "选择应用内浏览或 Android 系统文件选择器"
                setTextColor(ContextCompat.getColor(context, R.color.office_text_secondary))
                textSize = 14f
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dp(6) }
            })

            // The fixed 156dp height gives both cards the same height. Their weight of 1 with
            // width 0 splits the row width evenly.
            addView(LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dp(156)
                ).apply { topMargin = dp(18) }

                addView(openMethodButton(
                    title = "应用内文件浏览",
                    description = "扫描本地文件并合并最近云端文档",
                    icon = R.mipmap.office_v2_folder_open,
                    primary = true
                ).apply {
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    setOnClickListener {
                        dialog.dismiss()
                        openFileBrowser()
                    }
                })

                addView(openMethodButton(
                    title = "系统文件选择",
                    description = "支持 Word / Excel / PPT / PDF",
                    icon = R.mipmap.office_v2_external_link,
                    primary = false
                ).apply {
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                        .apply { marginStart = dp(10) }
                    setOnClickListener {
                        dialog.dismiss()
                        launchSystemFilePicker()
                    }
                })
            })
        }
        dialog.setContentView(sheet)
        dialog.show()
    }

    /**
     * Builds one option card with an icon, a title and a description. primary switches the card to
     * the brand background, inverted text colours and the active icon circle. The caller sets the
     * layout params and the click listener.
     */
    private fun openMethodButton(
        title: String,
        description: String,
        icon: Int,
        primary: Boolean
    ): View = LinearLayout(requireContext()).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER_VERTICAL
        isClickable = true
        isFocusable = true
        setPadding(dp(15), dp(14), dp(15), dp(14))
        setBackgroundResource(if (primary) R.drawable.office_v2_task_bg else R.drawable.office_ui_card_soft)
        addView(ImageView(requireContext()).apply {
            setImageResource(icon)
            imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    if (primary) R.color.office_text_on_brand else R.color.office_brand
                )
            )
            setBackgroundResource(if (primary) R.drawable.office_v2_circle_active else R.drawable.office_v2_circle_idle)
            setPadding(dp(9), dp(9), dp(9), dp(9))
            layoutParams = LinearLayout.LayoutParams(dp(42), dp(42))
        })
        addView(TextView(requireContext()).apply {
            text = title
            setTextColor(ContextCompat.getColor(context, if (primary) R.color.office_text_on_brand else R.color.office_text_primary))
            textSize = 15f
            typeface = Typeface.DEFAULT_BOLD
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = dp(12) }
        })
        addView(TextView(requireContext()).apply {
            text = description
            setTextColor(ContextCompat.getColor(context, if (primary) R.color.office_icon_stroke else R.color.office_text_secondary))
            textSize = 12f
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = dp(4) }
        })
    }

    /**
     * OpenDocument shows only documents whose MIME type matches one of these seven types: the old
     * and new Word, Excel and PowerPoint formats, plus PDF.
     */
    private fun launchSystemFilePicker() {
        systemFilePicker.launch(
            arrayOf(
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-powerpoint",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "application/pdf"
            )
        )
    }

    /**
     * Shows a sheet that asks for the new file's name. It is pre-filled with the title followed by
     * a MMdd_HHmmss timestamp, such as 新建文档 plus the current time. fileType chooses the icon and
     * is passed on unchanged. extension is the format the name is forced to end with.
     */
    private fun showNewFileDialog(fileType: String, extension: String, title: String) {
        val defaultName = "$title${timestamp()}"
        val dialog = BottomSheetDialog(requireContext())
        val input = EditText(requireContext()).apply {
            setText(defaultName)
            // Puts the cursor at the end of the pre-filled name. The posted block below later
            // selects the whole text.
            setSelection(text?.length ?: 0)
            isSingleLine = true
            textSize = 15f
            setTextColor(ContextCompat.getColor(context, R.color.office_text_primary))
            setHintTextColor(ContextCompat.getColor(context, R.color.office_text_tertiary))
            setPadding(dp(16), 0, dp(16), 0)
            setBackgroundResource(R.drawable.office_ui_search)
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                dp(52)
            ).apply { topMargin = dp(8) }
        }
        val sheet = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            // Lets the sheet take focus in touch mode.
            isFocusableInTouchMode = true
            setPadding(dp(20), dp(10), dp(20), dp(28))
            setBackgroundResource(R.drawable.office_bottom_sheet_bg)
            addView(sheetHandle())

            addView(LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dp(12) }
                addView(TextView(requireContext()).apply {
                    text = title
                    setTextColor(ContextCompat.getColor(context, R.color.office_text_primary))
                    textSize = 21f
                    typeface = Typeface.DEFAULT_BOLD
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                addView(sheetCloseButton { dialog.dismiss() })
            })

            addView(TextView(requireContext()).apply {
                text = "确认文件名称，创建后进入当前在线编辑流程。"
                setTextColor(ContextCompat.getColor(context, R.color.office_text_secondary))
                textSize = 14f
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dp(6) }
            })

            addView(LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dp(12), 0, dp(12), 0)
                setBackgroundResource(R.drawable.office_ui_card_soft)
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dp(56)
                ).apply { topMargin = dp(16) }
                // "w" and "p" get their own icons. Any other code, including "s", falls back to
                // the Excel icon.
                addView(ImageView(requireContext()).apply {
                    setImageResource(
                        when (fileType) {
                            "w" -> R.mipmap.office_v2_file_word
                            "p" -> R.mipmap.office_v2_file_ppt
                            else -> R.mipmap.office_v2_file_excel
                        }
                    )
                    setBackgroundResource(R.drawable.office_sheet_icon_bg)
                    setPadding(dp(7), dp(7), dp(7), dp(7))
                    layoutParams = LinearLayout.LayoutParams(dp(38), dp(38))
                })
                addView(TextView(requireContext()).apply {
                    // Removing 新建 from the title gives the type name. For example, 新建文档 with docx
                    // becomes 文档文件 · 保存格式 .docx.
                    text = "${title.removePrefix("新建")}文件  ·  保存格式 .$extension"
                    setTextColor(ContextCompat.getColor(context, R.color.office_text_primary))
                    textSize = 14f
                    typeface = Typeface.DEFAULT_BOLD
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                        .apply { marginStart = dp(10) }
                })
            })

            addView(TextView(requireContext()).apply {
                text = "文件名称"
                setTextColor(ContextCompat.getColor(context, R.color.office_text_primary))
                textSize = 13f
                typeface = Typeface.DEFAULT_BOLD
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = dp(16) }
            })
            addView(input)

            addView(LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dp(48)
                ).apply { topMargin = dp(18) }
                addView(TextView(requireContext()).apply {
                    text = "取消"
                    gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(context, R.color.office_text_secondary))
                    textSize = 14f
                    typeface = Typeface.DEFAULT_BOLD
                    setBackgroundResource(R.drawable.office_soft_button)
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                    setOnClickListener { dialog.dismiss() }
                })
                addView(TextView(requireContext()).apply {
                    text = "创建并打开 →"
                    gravity = Gravity.CENTER
                    setTextColor(ContextCompat.getColor(context, R.color.office_text_on_brand))
                    textSize = 14f
                    typeface = Typeface.DEFAULT_BOLD
                    setBackgroundResource(R.drawable.office_ui_primary)
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
                        .apply { marginStart = dp(12) }
                    setOnClickListener {
                        // A blank entry falls back to defaultName, so a user who clears the field
                        // still gets a name. The name is normalized after the fallback.
                        val typedName = input.text?.toString().orEmpty().trim()
                        val fileName = normalizeFileName(typedName.ifBlank { defaultName }, extension)
                        // normalizeFileName can still return blank, for example for input made
                        // only of stripped characters such as "???", or a name starting with a
                        // dot. The dialog then stays open and shows an error.
                        if (fileName.isBlank()) {
                            input.error = "文件名无效"
                            return@setOnClickListener
                        }
                        dialog.dismiss()
                        OfficeLoadingActivity.startNewFile(requireContext(), fileType, fileName)
                    }
                })
            })
        }
        dialog.setContentView(sheet)
        dialog.show()
        // Posted so that focus, select-all and the keyboard request run after the dialog's window
        // and the field are attached. The soft-input mode also keeps the keyboard showing while
        // the sheet is up.
        input.post {
            input.requestFocus()
            input.selectAll()
            dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
            val imm = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            imm?.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * A 40x4dp grab bar centred at the top of both sheets. Screen readers skip it because it is
     * only decoration.
     */
    private fun sheetHandle(): View {
        return View(requireContext()).apply {
            setBackgroundResource(R.drawable.office_sheet_handle)
            layoutParams = LinearLayout.LayoutParams(dp(40), dp(4)).apply {
                gravity = Gravity.CENTER_HORIZONTAL
            }
            importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
        }
    }

    /**
     * A 48dp circular close button for the sheet title rows. It carries a content description,
     * since it shows only an icon.
     */
    private fun sheetCloseButton(onClick: () -> Unit): ImageView {
        return ImageView(requireContext()).apply {
            setImageResource(R.mipmap.office_v2_close)
            imageTintList = ColorStateList.valueOf(ContextCompat.getColor(context, R.color.office_text_primary))
            scaleType = ImageView.ScaleType.CENTER
            setPadding(dp(13), dp(13), dp(13), dp(13))
            setBackgroundResource(R.drawable.office_v2_circle_idle)
            contentDescription = "关闭"
            layoutParams = LinearLayout.LayoutParams(dp(48), dp(48))
            setOnClickListener { onClick() }
        }
    }

    private fun openFileBrowser() {
        OfficeFileBrowserActivity.start(requireContext())
    }

    /**
     * Only works when the host activity implements MainTabHost. Otherwise a toast is shown and
     * nothing else happens.
     */
    private fun navigateToTemplateTab(docType: Int) {
        val host = activity as? MainTabHost
        if (host == null) {
            Toast.makeText(requireContext(), "暂无法打开模板页", Toast.LENGTH_SHORT).show()
            return
        }
        host.switchToTemplateTab(docType)
    }

    /**
     * Increments the version before cancelling the old job. If the old job then reports a
     * cancellation failure, its stale version makes it return early instead of overwriting the new
     * loading state.
     */
    private fun loadHomeTemplates() {
        val version = ++homeTemplateRequestVersion
        homeTemplateLoadJob?.cancel()
        binding.tvHomeTemplateState.visibility = View.VISIBLE
        binding.tvHomeTemplateState.text = "热门模板加载中..."
        // Removes any retry listener left over from an earlier failure, so tapping the loading
        // text does not start another request.
        binding.tvHomeTemplateState.setOnClickListener(null)

        // Launched in the view lifecycle scope, so the request is cancelled when the view is
        // destroyed. The request asks for page 1 with 6 items, Excel templates only, with sort
        // field 0 and no category.
        homeTemplateLoadJob = viewLifecycleOwner.lifecycleScope.launch {
            runCatching {
                requireTemplateData(
                    OfficeTemplateApi.service.getTemplateList(
                        current = 1,
                        size = 6,
                        category = null,
                        docType = OfficeTemplateFragment.DOC_TYPE_EXCEL,
                        sortField = 0
                    ),
                    "Excel 推荐模板加载"
                )
            }.onSuccess { list ->
                if (version != homeTemplateRequestVersion) return@onSuccess
                // An empty list collapses the list to height 0 and shows a plain "no templates"
                // message. A non-empty list shows the list at full height, and the state text is
                // cleared and hidden.
                homeTemplateAdapter.setData(list)
                updateHomeTemplateListHeight(list.size)
                binding.rvHomeTemplates.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
                binding.tvHomeTemplateState.visibility =
                    if (list.isEmpty()) View.VISIBLE else View.GONE
                binding.tvHomeTemplateState.text = if (list.isEmpty()) "暂无热门模板" else ""
                binding.tvHomeTemplateState.setOnClickListener(null)
            }.onFailure {
                if (version != homeTemplateRequestVersion) return@onFailure
                // On failure the list is collapsed and hidden, and the state text becomes a retry
                // button that calls loadHomeTemplates again with a new version.
                updateHomeTemplateListHeight(0)
                binding.rvHomeTemplates.visibility = View.GONE
                binding.tvHomeTemplateState.visibility = View.VISIBLE
                binding.tvHomeTemplateState.text = "热门模板加载失败，点击重试"
                binding.tvHomeTemplateState.setOnClickListener { loadHomeTemplates() }
            }
        }
    }

    /**
     * Hands the chosen template to OfficeLoadingActivity. No check is made here before starting.
     */
    private fun useTemplateAndOpen(template: OfficeTemplateItem) {
        OfficeLoadingActivity.startTemplate(requireContext(), template)
    }

    /**
     * When the provider gives no display name, a timestamped name ending in .docx is used, and
     * fileTypeForImport then reports it as a Word file "w". The Uri is passed on as a string.
     */
    private fun openImportedUri(uri: Uri) {
        val fileName = queryDisplayName(uri) ?: "导入文件_${timestamp()}.docx"
        OfficeLoadingActivity.startImportedFile(
            requireContext(),
            fileName,
            fileTypeForImport(fileName),
            uri.toString()
        )
    }

    /**
     * Reads the DISPLAY_NAME column from the first row. It returns null when the cursor is null or
     * empty, when the column is missing, or when the query throws.
     */
    private fun queryDisplayName(uri: Uri): String? {
        return runCatching {
            requireContext().contentResolver.query(
                uri,
                arrayOf(OpenableColumns.DISPLAY_NAME),
                null,
                null,
                null
            )?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        }.getOrNull()
    }

    /**
     * Reads the SIZE column in the same way as queryDisplayName. It returns 0 when the size cannot
     * be read, and negative values are clamped to 0.
     */
    private fun queryFileSize(uri: Uri): Long {
        return runCatching {
            requireContext().contentResolver.query(
                uri,
                arrayOf(OpenableColumns.SIZE),
                null,
                null,
                null
            )?.use { cursor ->
                val index = cursor.getColumnIndex(OpenableColumns.SIZE)
                // coerceAtLeast turns a negative size into 0. A missing column or an empty cursor
                // also gives 0.
                if (index >= 0 && cursor.moveToFirst()) cursor.getLong(index).coerceAtLeast(0L) else 0L
            } ?: 0L
        }.getOrDefault(0L)
    }

    /**
     * Removes the characters \ / : * ? " < > | and trims the result. It returns blank for an empty
     * name or one starting with a dot. Otherwise the extension is forced: "报告" becomes 报告.xlsx,
     * "报告.txt" becomes 报告.xlsx, "a.b.c" becomes a.b.xlsx, and "a.XLSX" is kept as it is.
     */
    private fun normalizeFileName(rawName: String, expectedExtension: String): String {
        val safeName = rawName
            .replace(Regex("[\\\\/:*?\"<>|]"), "")
            .trim()
        // Blank here means the caller must reject the name. The create button shows an error
        // instead of creating the file.
        if (safeName.isBlank() || safeName.startsWith('.')) return ""
        return if (safeName.endsWith(".$expectedExtension", ignoreCase = true)) {
            safeName
        } else {
            "${safeName.substringBeforeLast('.', safeName)}.$expectedExtension"
        }
    }

    /**
     * Maps the last extension, ignoring case, to a type code. "x.PDF" gives "pdf", "a.xlsx" gives
     * "s" and "a.pptx" gives "p". Any other extension, or a name with no dot (which gives the
     * empty default), falls back to Word "w".
     */
    private fun fileTypeForImport(name: String): String {
        return when (name.substringAfterLast('.', "").lowercase(Locale.ROOT)) {
            "xls", "xlsx" -> "s"
            "ppt", "pptx" -> "p"
            "pdf" -> "pdf"
            else -> "w"
        }
    }

    /**
     * Any exception is swallowed, including the error thrown when the provider does not offer a
     * persistable grant. The caller carries on and opens the Uri either way.
     */
    private fun takePersistableUriPermissionSafe(resolver: ContentResolver, uri: Uri) {
        runCatching {
            resolver.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }

    /**
     * Sets the list height to 0 when the list is empty, and to 190dp in pixels otherwise. For
     * example, at density 2.0 that is 380px. Assigning the layout params back makes the new height
     * take effect.
     */
    private fun updateHomeTemplateListHeight(itemCount: Int) {
        val targetHeight = if (itemCount == 0) 0 else dp(homeTemplateItemHeightDp)
        binding.rvHomeTemplates.layoutParams = binding.rvHomeTemplates.layoutParams.apply {
            height = targetHeight
        }
    }

    /**
     * Styles the three type buttons, so that only the button at index is selected, uses the active
     * background and gets on-brand tints. It then shows the taskSwitcher child with the same
     * index, so the button order and the switcher's child order must match.
     */
    private fun selectCreateType(index: Int) {
        listOf(binding.btnTypeExcel, binding.btnTypeWord, binding.btnTypePpt).forEachIndexed { currentIndex, button ->
            val active = currentIndex == index
            button.isSelected = active
            button.setBackgroundResource(
                if (active) R.drawable.office_v2_type_active else R.drawable.office_v2_type_idle
            )
            val tintColor = ContextCompat.getColor(
                requireContext(),
                if (active) R.color.office_text_on_brand else R.color.office_text_secondary
            )
            // Only direct children are tinted. Images nested deeper in a button keep their own
            // colours.
            for (childIndex in 0 until button.childCount) {
                val child = button.getChildAt(childIndex)
                when (child) {
                    is ImageView -> child.setColorFilter(tintColor)
                    is TextView -> child.setTextColor(tintColor)
                }
            }
            // The spoken label adds 已选中 to the active button only, so screen readers announce
            // which type is chosen.
            button.contentDescription = when (currentIndex) {
                0 -> "表格 Excel"
                1 -> "文档 Word"
                else -> "演示 PPT"
            } + if (active) "，已选中" else ""
        }
        binding.taskSwitcher.displayedChild = index
    }

    /**
     * Month, day and time only, with no year, so a name made in the same second one year later
     * would be identical.
     */
    private fun timestamp() = SimpleDateFormat("MMdd_HHmmss", Locale.CHINA).format(Date())

    /**
     * Converts dp to pixels and rounds to the nearest pixel. For example, 20dp at density 2.75
     * gives 55 + 0.5 = 55.5, which truncates to 55, and 15dp at density 2.625 gives 39.375 + 0.5,
     * which truncates to 39.
     */
    private fun dp(value: Int): Int =
        (value * resources.displayMetrics.density + 0.5f).toInt()
}

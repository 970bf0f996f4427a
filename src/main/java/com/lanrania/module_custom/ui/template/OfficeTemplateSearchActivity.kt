/*
 * Shows a search screen built from a layout plus chips made in code. It reads the starting keyword
 * and doc type from the intent and runs a search at once. Every search clears the list, fetches
 * through OfficeTemplateApi and fills the OfficeTemplateAdapter. A search can come from the
 * button, the keyboard's search action, a chip change or a retry. The state text covers the
 * prompt, loading, no-result and failure cases. requestVersion and searchJob together keep only
 * the latest search's outcome on screen.
 */
package com.lanrania.module_custom.ui.template

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanrania.module_custom.R
import com.lanrania.module_custom.office.OfficeLoadingActivity
import com.lanrania.module_custom.ui.OfficeTemplateFragment
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Searches templates by keyword within one doc type. Only the first page of results is shown.
 */
class OfficeTemplateSearchActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_KEYWORD = "keyword"
        private const val EXTRA_DOC_TYPE = "doc_type"

        /**
         * FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-Activity
         * context, such as the application context.
         */
        fun start(context: Context, keyword: String? = null, docType: Int = OfficeTemplateFragment.DOC_TYPE_EXCEL) {
            val intent = Intent(context, OfficeTemplateSearchActivity::class.java)
            intent.putExtra(EXTRA_KEYWORD, keyword)
            intent.putExtra(EXTRA_DOC_TYPE, docType)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * List order is the chip order. onCreate only accepts a doc type listed here.
     */
    private val docTypes = listOf(
        OfficeTemplateFragment.DOC_TYPE_WORD to "文档",
        OfficeTemplateFragment.DOC_TYPE_EXCEL to "表格",
        OfficeTemplateFragment.DOC_TYPE_PPT to "PPT"
    )

    private val templateAdapter = OfficeTemplateAdapter()
    private lateinit var etSearch: EditText
    private lateinit var llSearchDocTypes: LinearLayout
    private lateinit var searchProgress: ProgressBar
    private lateinit var tvSearchState: TextView
    private var selectedDocType = OfficeTemplateFragment.DOC_TYPE_EXCEL
    private var searchJob: Job? = null
    /**
     * Incremented by every search call. A finished request compares its captured copy against it.
     */
    private var requestVersion = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_office_template_search)

        etSearch = findViewById(R.id.etSearch)
        llSearchDocTypes = findViewById(R.id.llSearchDocTypes)
        searchProgress = findViewById(R.id.searchProgress)
        tvSearchState = findViewById(R.id.tvSearchState)
        val rvSearchTemplates = findViewById<RecyclerView>(R.id.rvSearchTemplates)

        // An unknown doc type falls back to Excel, like the template tab does.
        val docType = intent.getIntExtra(EXTRA_DOC_TYPE, OfficeTemplateFragment.DOC_TYPE_EXCEL)
        selectedDocType = if (docTypes.any { it.first == docType }) docType else OfficeTemplateFragment.DOC_TYPE_EXCEL
        // A missing extra becomes an empty keyword, so the first search shows the prompt instead
        // of calling the server.
        val keyword = intent.getStringExtra(EXTRA_KEYWORD).orEmpty().trim()

        findViewById<ImageView>(R.id.ivBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnSearch).setOnClickListener { search() }
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else {
                false
            }
        }

        rvSearchTemplates.layoutManager = LinearLayoutManager(this)
        rvSearchTemplates.adapter = templateAdapter
        // getItem returns null if the clicked position no longer points at a row, and then nothing
        // opens.
        templateAdapter.setOnItemClick { _, position ->
            templateAdapter.getItem(position)?.let { OfficeLoadingActivity.startTemplate(this, it) }
        }

        renderDocTypeChips()
        searchProgress.visibility = View.GONE
        // The caret goes after the restored keyword. The first search then runs with that keyword
        // and the validated doc type.
        etSearch.setText(keyword)
        etSearch.setSelection(keyword.length)
        search()
    }

    /**
     * Each call bumps requestVersion, so the result of an older search never reaches the list.
     */
    private fun search() {
        val version = ++requestVersion
        // Cancelling alone is not enough. runCatching also catches the CancellationException, so
        // onFailure still runs, and only the version check keeps it from showing the failure
        // state.
        searchJob?.cancel()
        // The list is emptied before the keyword check, so a blank keyword also leaves no stale
        // results.
        templateAdapter.clear()
        val keyword = etSearch.text.toString().trim()
        if (keyword.isEmpty()) {
            searchProgress.visibility = View.GONE
            showState("输入关键词搜索模板")
            return
        }
        // Captured now, so a chip tapped while the request runs cannot change what this request
        // asked for.
        val docType = selectedDocType
        searchProgress.visibility = View.VISIBLE
        showState("搜索中...")
        // lifecycleScope cancels the job when the activity is destroyed.
        searchJob = lifecycleScope.launch {
            runCatching {
                requireTemplateData(
                    OfficeTemplateApi.service.getTemplates(
                        pageIndex = 1,
                        keyword = keyword,
                        docType = docType,
                        categoryId = null
                    ),
                    "模板搜索"
                )
            }.onSuccess { page ->
                if (version != requestVersion) return@onSuccess
                searchProgress.visibility = View.GONE
                // Records without a type are dropped, as in the template tab.
                val records = page.records.orEmpty().filter { !it.type.isNullOrBlank() }
                templateAdapter.submitList(records, append = false)
                if (records.isEmpty()) showState("没有找到相关模板") else hideState()
            }.onFailure {
                if (version != requestVersion) return@onFailure
                searchProgress.visibility = View.GONE
                // The retry reads the field's current text, so an edited keyword is what gets
                // searched.
                showState("搜索失败，点击重试") { search() }
            }
        }
    }

    private fun renderDocTypeChips() {
        llSearchDocTypes.removeAllViews()
        docTypes.forEach { (docType, title) ->
            llSearchDocTypes.addView(TextView(this).apply {
                text = title
                // The tag carries the doc type, so updateDocTypeChipStyles can match chips to
                // selectedDocType without keeping references to them.
                tag = docType
                gravity = Gravity.CENTER
                minWidth = dp(64)
                setPadding(dp(14), 0, dp(14), 0)
                textSize = 13f
                typeface = Typeface.DEFAULT_BOLD
                isClickable = true
                isFocusable = true
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(36)).apply {
                    marginEnd = dp(8)
                }
                setOnClickListener { selectDocType(docType) }
            })
        }
        updateDocTypeChipStyles()
    }

    private fun selectDocType(docType: Int) {
        // Tapping the chip that is already selected neither restyles nor repeats the search.
        if (docType == selectedDocType) return
        selectedDocType = docType
        updateDocTypeChipStyles()
        search()
    }

    private fun updateDocTypeChipStyles() {
        for (index in 0 until llSearchDocTypes.childCount) {
            val chip = llSearchDocTypes.getChildAt(index) as? TextView ?: continue
            // Children that are not TextViews, or whose tag is not an Int, are skipped.
            val docType = chip.tag as? Int ?: continue
            val selected = docType == selectedDocType
            chip.isSelected = selected
            chip.setBackgroundResource(if (selected) R.drawable.office_ui_chip_active else R.drawable.office_ui_chip)
            chip.setTextColor(
                ContextCompat.getColor(this, if (selected) R.color.office_text_on_brand else R.color.office_text_primary)
            )
            chip.contentDescription = "${chip.text}模板" + if (selected) "，已选中" else ""
        }
    }

    private fun showState(text: String, onClick: (() -> Unit)? = null) {
        tvSearchState.visibility = View.VISIBLE
        tvSearchState.text = text
        // Without a listener the old retry handler is removed.
        tvSearchState.setOnClickListener(onClick?.let { listener -> View.OnClickListener { listener() } })
        // setOnClickListener(null) leaves the view clickable, so clickability is set explicitly to
        // follow whether a retry exists.
        tvSearchState.isClickable = onClick != null
    }

    private fun hideState() {
        tvSearchState.visibility = View.GONE
        // The listener is cleared too, so the hidden state keeps no retry from an earlier failure.
        tvSearchState.setOnClickListener(null)
    }

    private fun dp(value: Int): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, dp(14) at density
        // 2.625 is 36.75 + 0.5 = 37.25, which gives 37.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }
}

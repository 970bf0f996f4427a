/*
 * Shows a browsable list of office document templates, grouped by document type (spreadsheet,
 * document, presentation) and by category, and opens a template when it is tapped. Startup first
 * loads a template config, which holds per-type category lists and hot search words, then loads
 * the template list page by page. Doc-type tabs, category chips and a popup of extra categories
 * all feed the same selection fields. Each change resets the list through loadTemplateList(refresh
 * = true). Two version counters make late network results from superseded requests be dropped
 * instead of overwriting newer state.
 */
package com.lanrania.module_custom.ui

import android.content.res.ColorStateList
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.tabs.TabLayout
import com.lanrania.lib_base.fragment.MVVMBaseFragment
import com.lanrania.lib_base.viewmodel.BaseViewModel
import com.lanrania.module_custom.R
import com.lanrania.module_custom.databinding.FragmentOfficeTemplateBinding
import com.lanrania.module_custom.office.OfficeLoadingActivity
import com.lanrania.module_custom.ui.template.OfficeTemplateAdapter
import com.lanrania.module_custom.ui.template.OfficeTemplateApi
import com.lanrania.module_custom.ui.template.OfficeTemplateCategory
import com.lanrania.module_custom.ui.template.OfficeTemplateConfig
import com.lanrania.module_custom.ui.template.OfficeTemplateItem
import com.lanrania.module_custom.ui.template.OfficeTemplateSearchActivity
import com.lanrania.module_custom.ui.template.requireTemplateData

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class OfficeTemplateFragment : MVVMBaseFragment<BaseViewModel, FragmentOfficeTemplateBinding>() {

    private val templateAdapter = OfficeTemplateAdapter()
    /**
     * Holds the running config request so that a retry can cancel it before starting a new one.
     */
    private var configLoadJob: Job? = null
    private var templateLoadJob: Job? = null
    /**
     * Stays null until the first config request succeeds; selectDocType uses this to tell whether
     * a type switch can load data yet.
     */
    private var templateConfig: OfficeTemplateConfig? = null
    /**
     * A doc type requested before the config arrived; the config success handler applies it once
     * and clears it.
     */
    private var pendingDocType: Int? = null
    private var selectedDocType = DOC_TYPE_EXCEL
    private var selectedCategoryId = 0
    private var selectedKeyword = ""
    /**
     * The next page to request; it starts at FIRST_PAGE and goes up by one after each successful
     * page.
     */
    private var pageIndex = FIRST_PAGE
    private var hasMoreTemplates = true
    /**
     * Blocks overlapping load-more requests; only the request that is still current may clear it.
     */
    private var isLoadingTemplates = false
    /**
     * Each config request increments this, and a result is applied only if its captured value
     * still matches.
     */
    private var configRequestVersion = 0
    /**
     * Each list refresh increments this, so pages and errors from older refreshes are ignored.
     */
    private var requestVersion = 0

    /**
     * Order here sets the tab positions (Excel, Word, PPT), which differs from the numeric doc
     * type values, so tab position and doc type are mapped through this list.
     */
    private val docTypes = listOf(
        DOC_TYPE_EXCEL to "表格",
        DOC_TYPE_WORD to "文档",
        DOC_TYPE_PPT to "PPT"
    )

    override fun createViewModel(): BaseViewModel {
        return ViewModelProvider(this)[BaseViewModel::class.java]
    }

    override fun createViewBinding(): FragmentOfficeTemplateBinding {
        return FragmentOfficeTemplateBinding.inflate(layoutInflater)
    }

    override fun initView(rootView: View) {
        binding.rvTemplates.layoutManager = LinearLayoutManager(requireContext())
        binding.rvTemplates.adapter = templateAdapter
        // Pull-to-refresh is disabled; only load-more at the bottom of the list triggers paging.
        binding.refreshTemplates.setEnableRefresh(false)
        binding.refreshTemplates.setOnLoadMoreListener {
            loadTemplateList(refresh = false)
        }
        templateAdapter.setOnItemClick { _, position ->
            templateAdapter.getItem(position)?.let { useTemplateAndOpen(it) }
        }
        binding.tvSearchEntry.setOnClickListener {
            OfficeTemplateSearchActivity.start(requireContext(), docType = selectedDocType)
        }

        // The tab listener is attached inside this call, after the tabs are added, so creating the
        // initial selection does not start a type switch.
        setupDocTypeTabs()
    }

    override fun initData() {
        loadTemplateConfig()
    }

    private fun loadTemplateConfig() {
        // The counter is bumped before cancelling, so the cancelled job's failure callback sees a
        // mismatched version and does nothing.
        val version = ++configRequestVersion
        configLoadJob?.cancel()
        binding.tvTemplateState.visibility = View.VISIBLE
        binding.tvTemplateState.text = "模板加载中..."
        // Clears any earlier retry handler while the request is in flight, so the loading text is
        // not clickable.
        binding.tvTemplateState.setOnClickListener(null)
        configLoadJob = lifecycleScope.launch {
            runCatching {
                requireTemplateData(OfficeTemplateApi.service.getTemplateConfig(), "模板配置加载")
            }.onSuccess { config: OfficeTemplateConfig ->
                // Results of superseded requests are ignored
                if (version != configRequestVersion) return@onSuccess
                templateConfig = config
                // A type chosen through selectDocType before the config arrived takes priority
                // over the current selection.
                pendingDocType?.let {
                    selectedDocType = it
                    pendingDocType = null
                }
                selectedCategoryId = firstCategoryId(selectedDocType)
                // selectedDocType is already set, so the tab listener sees no change and does not
                // start a second load; the list load is started explicitly below.
                updateDocTypeTabSelection(selectedDocType)
                renderHotSearch()
                renderCategoryChips()
                loadTemplateList(refresh = true)
            }.onFailure {
                if (version != configRequestVersion) return@onFailure
                binding.tvTemplateState.text = "模板加载失败，点击重试"
                // Tapping the failure text reruns the whole config request with a new version.
                binding.tvTemplateState.setOnClickListener { loadTemplateConfig() }
            }
        }
    }

    private fun loadTemplateList(refresh: Boolean) {
        // A load-more that arrives while a request is running is refused, and the footer is told
        // the load did not succeed so its spinner stops. A refresh always goes ahead.
        if (isLoadingTemplates && !refresh) {
            binding.refreshTemplates.finishLoadMore(false)
            return
        }
        if (refresh) {
            // Invalidates the running page request before cancelling it, so its late callbacks
            // fall through the version checks.
            requestVersion++
            templateLoadJob?.cancel()
            binding.refreshTemplates.finishLoadMore(false)
            pageIndex = FIRST_PAGE
            hasMoreTemplates = true
            templateAdapter.clear()
            binding.refreshTemplates.resetNoMoreData()
            updateTemplateResultHeader(0, loading = true)
        }
        // After a refresh hasMoreTemplates is true, so this branch only stops load-more once the
        // last page has been reached.
        if (!hasMoreTemplates) {
            if (!refresh) binding.refreshTemplates.finishLoadMoreWithNoMoreData()
            return
        }
        isLoadingTemplates = true
        if (refresh) {
            showListState("模板加载中...")
        }
        // Request inputs are captured now, so later selection changes cannot alter this request;
        // whether its result is used is decided only by the version.
        val version = requestVersion
        val targetPage = pageIndex
        val keyword = selectedKeyword
        val docType = selectedDocType
        val categoryId = selectedCategoryId
        templateLoadJob = lifecycleScope.launch {
            runCatching {
                // A blank keyword is sent as null, and a category id of 0 or less is sent as null,
                // which leaves those filters out of the request.
                requireTemplateData(
                    OfficeTemplateApi.service.getTemplates(
                        pageIndex = targetPage,
                        keyword = keyword.ifBlank { null },
                        docType = docType,
                        categoryId = categoryId.takeIf { it > 0 }
                    ),
                    "模板列表加载"
                )
            }.onSuccess { page ->
                if (version != requestVersion) return@onSuccess
                // Records with a null or blank type are dropped before display, so the list can
                // hold fewer items than the page returned.
                val records = page.records.orEmpty().filter { !it.type.isNullOrBlank() }
                templateAdapter.submitList(records, append = !refresh)
                hasMoreTemplates = page.hasNextPage(PAGE_SIZE)
                // Based on targetPage rather than pageIndex, so the next load-more asks for the
                // page after the one just received.
                pageIndex = targetPage + 1
                // Uses the server total when present and otherwise the number of items now in the
                // adapter.
                updateTemplateResultHeader(page.total ?: templateAdapter.data.size, loading = false)
                if (refresh && records.isEmpty()) {
                    showListState("暂无模板")
                } else if (refresh) {
                    hideListState()
                }
                // Only load-more ends the footer state here; for a refresh the footer was already
                // reset before the request.
                if (!refresh) {
                    if (hasMoreTemplates) binding.refreshTemplates.finishLoadMore(true) else binding.refreshTemplates.finishLoadMoreWithNoMoreData()
                }
            }.onFailure {
                if (version != requestVersion) return@onFailure
                if (refresh) {
                    // A failed refresh shows a tappable retry message, while a failed load-more
                    // only stops the footer, keeping the items already shown.
                    showListState("模板加载失败，点击重试") { loadTemplateList(refresh = true) }
                } else {
                    binding.refreshTemplates.finishLoadMore(false)
                }
            }
            // A superseded job must not clear the flag, because it now belongs to the newer
            // request that replaced this one.
            if (version == requestVersion) {
                isLoadingTemplates = false
            }
        }
    }

    private fun setupDocTypeTabs() {
        binding.llDocTypes.removeAllTabs()
        docTypes.forEach { (docType, title) ->
            val tab = binding.llDocTypes.newTab()
            tab.customView = createDocTypeTab(docType, title)
            tab.contentDescription = "${title}模板"
            // The tab whose doc type equals selectedDocType is added as selected, so a type set
            // through selectDocType before the view existed shows up here.
            binding.llDocTypes.addTab(tab, docType == selectedDocType)
        }
        binding.llDocTypes.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Maps the tab position back to a doc type through docTypes; a switch runs only
                // when the type actually changes, which avoids reloading when selection is set in
                // code.
                val docType = docTypes.getOrNull(tab.position)?.first ?: return
                if (selectedDocType != docType) {
                    switchDocType(docType)
                }
                updateDocTypeTabStyles()
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
                updateDocTypeTabStyles()
            }

            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        // Posting runs the styling on a later pass of the UI queue, after the tabs added above are
        // in place.
        binding.llDocTypes.post { updateDocTypeTabStyles() }
    }

    /**
     * Can be called from outside the fragment at any time. Before the view exists, or before the
     * config loads, it only records the choice, and the config success handler applies it later.
     */
    fun selectDocType(docType: Int) {
        if (!isAdded || view == null) {
            pendingDocType = docType
            selectedDocType = docType
            return
        }
        if (templateConfig == null) {
            pendingDocType = docType
            selectedDocType = docType
            // selectedDocType was set first, so selecting the tab here does not trigger
            // switchDocType and no list request is made without a config.
            updateDocTypeTabSelection(docType)
            return
        }
        switchDocType(docType)
    }

    private fun switchDocType(docType: Int) {
        // Setting the type before selecting the tab makes the tab listener's change check fail,
        // which prevents a recursive switch.
        selectedDocType = docType
        // Any keyword is cleared and the category resets to the first one of the new type before
        // the list reloads.
        selectedKeyword = ""
        selectedCategoryId = firstCategoryId(docType)
        updateDocTypeTabSelection(docType)
        renderHotSearch()
        renderCategoryChips()
        loadTemplateList(refresh = true)
    }

    private fun updateDocTypeTabSelection(docType: Int) {
        // An unknown doc type gives -1, which is raised to 0; for example a value of 5 selects the
        // first tab (Excel).
        val index = docTypes.indexOfFirst { it.first == docType }.coerceAtLeast(0)
        binding.llDocTypes.getTabAt(index)?.select()
        val label = docTypes.firstOrNull { it.first == docType }?.second ?: "表格"
        binding.tvSearchEntry.text = "搜索"
        binding.tvSearchEntry.contentDescription = "搜索" + label + "模板"
        updateDocTypeTabStyles()
        updateTemplateResultHeader(templateAdapter.data.size, isLoadingTemplates)
    }

    private fun renderCategoryChips() {
        val categories = currentCategories()
        // The first three categories get their own numbered chips (01 to 03). Any more go into one
        // chip labelled 04 that opens a popup; with five categories that is three chips plus one
        // chip holding two.
        val visibleCategories = categories.take(3)
        val moreCategories = categories.drop(3)
        binding.llCategories.removeAllViews()
        visibleCategories.forEachIndexed { index, category ->
            binding.llCategories.addView(
                categoryChip("0${index + 1}\n${category.title}", category.id == selectedCategoryId) {
                    selectCategory(category)
                }
            )
        }
        if (moreCategories.isNotEmpty()) {
            // The overflow chip shows the chosen category's title when that category lives in the
            // popup, and a generic label otherwise.
            val selectedCategory = moreCategories.firstOrNull { it.id == selectedCategoryId }
            binding.llCategories.addView(
                categoryChip(
                    title = "04\n${selectedCategory?.title ?: "更多"}",
                    selected = selectedCategory != null
                ) { anchor ->
                    showMoreCategories(anchor, moreCategories)
                }
            )
        }
    }

    private fun renderHotSearch() {
        // The hot word list is indexed by doc type value, not by tab position. Null or blank
        // entries are removed.
        val words = templateConfig?.hot?.getOrNull(selectedDocType).orEmpty()
            .filterNot { it.isNullOrBlank() }
            .map { it.orEmpty() }
        (binding.llHotSearch.parent as? View)?.visibility = if (words.isEmpty()) View.GONE else View.VISIBLE
        binding.llHotSearch.removeAllViews()
        if (words.isEmpty()) return
        binding.llHotSearch.addView(TextView(requireContext()).apply {
            text = "热门"
            setTextColor(ContextCompat.getColor(requireContext(), R.color.office_text_tertiary))
            textSize = 10f
            typeface = Typeface.DEFAULT_BOLD
            gravity = android.view.Gravity.CENTER
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                marginEnd = dp(8)
            }
        })
        // At most three hot words are shown; each one opens the search screen with that word and
        // the current doc type.
        words.take(3).forEach { keyword ->
            binding.llHotSearch.addView(LinearLayout(requireContext()).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = android.view.Gravity.CENTER
                isClickable = true
                isFocusable = true
                contentDescription = "搜索${keyword}模板"
                setPadding(dp(6), 0, dp(6), 0)
                layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(48)).apply {
                    marginEnd = dp(2)
                }
                addView(ImageView(requireContext()).apply {
                    setImageResource(R.mipmap.office_v2_search)
                    imageTintList = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.office_brand))
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                    layoutParams = LinearLayout.LayoutParams(dp(14), dp(14))
                })
                addView(TextView(requireContext()).apply {
                    text = keyword
                    setTextColor(ContextCompat.getColor(requireContext(), R.color.office_brand))
                    textSize = 11f
                    typeface = Typeface.DEFAULT_BOLD
                    layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                        marginStart = dp(3)
                    }
                })
                setOnClickListener {
                    OfficeTemplateSearchActivity.start(requireContext(), keyword, selectedDocType)
                }
            })
        }
    }

    private fun createDocTypeTab(docType: Int, title: String): View {
        return LayoutInflater.from(requireContext())
            .inflate(R.layout.item_office_template_type_tab, binding.llDocTypes, false)
            .apply {
                findViewById<ImageView>(R.id.ivTemplateTypeIcon).setImageResource(typeIcon(docType))
                findViewById<TextView>(R.id.tvTemplateTypeName).text = title
                findViewById<TextView>(R.id.tvTemplateTypeCount).text = "模板库"
            }
    }

    private fun updateDocTypeTabStyles() {
        // Tabs without a custom view are skipped; the selected tab gets the active background and
        // brand colours, and the others get idle colours.
        for (index in 0 until binding.llDocTypes.tabCount) {
            val tab = binding.llDocTypes.getTabAt(index) ?: continue
            val selected = index == binding.llDocTypes.selectedTabPosition
            val container = tab.customView ?: continue
            container.setBackgroundResource(
                if (selected) R.drawable.office_template_type_active else R.drawable.office_template_type_idle
            )
            container.findViewById<TextView>(R.id.tvTemplateTypeName).setTextColor(
                ContextCompat.getColor(requireContext(), if (selected) R.color.office_brand else R.color.office_text_secondary)
            )
            container.findViewById<TextView>(R.id.tvTemplateTypeCount).setTextColor(
                ContextCompat.getColor(requireContext(), if (selected) R.color.office_brand else R.color.office_text_tertiary)
            )
            container.findViewById<ImageView>(R.id.ivTemplateTypeIcon).imageTintList = ColorStateList.valueOf(
                ContextCompat.getColor(requireContext(), if (selected) R.color.office_brand else R.color.office_text_secondary)
            )
        }
    }

    /**
     * Any value other than Word or PPT, including unknown ones, falls back to the Excel icon.
     */
    private fun typeIcon(docType: Int): Int {
        return when (docType) {
            DOC_TYPE_WORD -> R.mipmap.office_v2_file_word
            DOC_TYPE_PPT -> R.mipmap.office_v2_file_ppt
            else -> R.mipmap.office_v2_file_excel
        }
    }

    private fun categoryChip(title: String, selected: Boolean, onClick: (View) -> Unit): TextView {
        return TextView(requireContext()).apply {
            text = title
            gravity = android.view.Gravity.CENTER
            minWidth = dp(54)
            setPadding(dp(14), 0, dp(14), 0)
            setTextColor(ContextCompat.getColor(requireContext(), if (selected) R.color.office_text_on_brand else R.color.office_text_primary))
            textSize = 12f
            typeface = Typeface.DEFAULT_BOLD
            setBackgroundResource(if (selected) R.drawable.office_ui_chip_active else R.drawable.office_ui_chip)
            isSelected = selected
            isClickable = true
            isFocusable = true
            // The newline from the two-line title is removed for screen readers, and a selected
            // marker is appended when the chip is active.
            contentDescription = title.replace("\n", "") + if (selected) "，已选中" else ""
            layoutParams = ViewGroup.MarginLayoutParams(dp(86), dp(58)).apply {
                marginEnd = dp(8)
            }
            setOnClickListener { onClick(this) }
        }
    }

    private fun showMoreCategories(anchor: View, categories: List<OfficeTemplateCategory>) {
        val popup = PopupMenu(requireContext(), anchor)
        categories.forEachIndexed { index, category ->
            popup.menu.add(0, index, index, category.title)
        }
        popup.setOnMenuItemClickListener { item ->
            categories.getOrNull(item.itemId)?.let { selectCategory(it) }
            true
        }
        popup.show()
    }

    private fun selectCategory(category: OfficeTemplateCategory) {
        // Tapping the category that is already selected does nothing, so no reload happens.
        if (selectedCategoryId == category.id) return
        selectedCategoryId = category.id
        selectedKeyword = ""
        renderCategoryChips()
        loadTemplateList(refresh = true)
    }

    private fun updateTemplateResultHeader(count: Int, loading: Boolean) {
        val label = docTypes.firstOrNull { it.first == selectedDocType }?.second ?: "表格"
        val selectedCategory = currentCategories().firstOrNull { it.id == selectedCategoryId }
        val categoryTitle = selectedCategory?.title ?: "全部"
        // With no matching category, or one titled with the all label, the header shows an
        // all-templates title for the current type; otherwise it shows the category title.
        binding.tvTemplateResultTitle.text = if (categoryTitle == "全部") "全部${label}模板" else categoryTitle
        // While loading, the count shows an ellipsis, and the screen-reader announcement says
        // loading instead of giving a count.
        binding.tvTemplateResultCount.text = if (loading) "…" else "$count 个"
        binding.tvTemplateResultCount.announceForAccessibility(
            if (loading) "正在加载${label}模板" else "共${count}个${label}模板"
        )
    }

    private fun currentCategories(): List<OfficeTemplateCategory> {
        // Returns an empty list until the config is loaded or when the config has no list for this
        // doc type.
        return templateConfig?.category?.getOrNull(selectedDocType).orEmpty()
    }

    private fun firstCategoryId(docType: Int): Int {
        // Gives 0 when there are no categories; loadTemplateList treats 0 as having no category
        // filter.
        return templateConfig?.category?.getOrNull(docType)?.firstOrNull()?.id ?: 0
    }

    private fun showListState(text: String, clickListener: (() -> Unit)? = null) {
        binding.tvTemplateState.visibility = View.VISIBLE
        binding.tvTemplateState.text = text
        // Passing no listener clears the click handler, so only the failure state becomes
        // tappable.
        binding.tvTemplateState.setOnClickListener(clickListener?.let { listener -> View.OnClickListener { listener() } })
    }

    private fun hideListState() {
        binding.tvTemplateState.visibility = View.GONE
        binding.tvTemplateState.setOnClickListener(null)
    }

    private fun useTemplateAndOpen(item: OfficeTemplateItem) {
        OfficeLoadingActivity.startTemplate(requireContext(), item)
    }

    private fun dp(value: Int): Int {
        // Rounds dp to the nearest pixel; at density 2.75, 8 dp gives 22.0 + 0.5 = 22.5, which
        // truncates to 22 px.
        return (value * resources.displayMetrics.density + 0.5f).toInt()
    }

    companion object {
        /**
         * These values also index the config's per-type category and hot-word lists.
         */
        const val DOC_TYPE_WORD = 0
        const val DOC_TYPE_EXCEL = 1
        const val DOC_TYPE_PPT = 2
        private const val FIRST_PAGE = 1
        /**
         * Passed to hasNextPage to decide whether another page should be requested.
         */
        private const val PAGE_SIZE = 10
    }
}

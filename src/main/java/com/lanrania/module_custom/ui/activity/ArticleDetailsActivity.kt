/*
 * Shows an article in a WebView. It is launched either by startHtml with a title and ready HTML,
 * or by start with an ArticleEntityItem serialized as JSON. initView picks the source in a fixed
 * order: a non-blank HTML extra first, then the parsed article's url, and last a page that
 * buildArticleHtml fills with the escaped article fields.
 */
package com.lanrania.module_custom.ui.activity

import android.content.Intent
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.blankj.utilcode.util.GsonUtils
import com.gyf.immersionbar.ImmersionBar
import com.lanrania.lib_base.activity.BaseActivity
import com.lanrania.module_custom.databinding.ActivityArticleDetailsLayoutBinding
import com.lanrania.module_custom.entity.ArticleEntityItem

class ArticleDetailsActivity : BaseActivity<ActivityArticleDetailsLayoutBinding>() {
    companion object {
        private const val EXTRA_HTML = "html"
        private const val EXTRA_JSON = "json"
        private const val EXTRA_TITLE = "title"

        /**
         * initView decodes this string with Gson, so JSON that is not an ArticleEntityItem leads
         * to the toast-and-finish path.
         */
        fun start(activity: FragmentActivity, json: String) {
            val intent = Intent(activity, ArticleDetailsActivity::class.java)
            intent.putExtra(EXTRA_JSON, json)
            activity.startActivity(intent)
        }

        /**
         * No JSON extra is set here. initView stops at the non-blank html, and this HTML is loaded
         * as given, without escaping.
         */
        fun startHtml(activity: FragmentActivity, title: String, html: String) {
            val intent = Intent(activity, ArticleDetailsActivity::class.java)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_HTML, html)
            activity.startActivity(intent)
        }
    }

    override fun createViewBinding(): ActivityArticleDetailsLayoutBinding {
        return ActivityArticleDetailsLayoutBinding.inflate(layoutInflater)
    }

    override fun initView() {
        ImmersionBar.with(this, false)
            .statusBarDarkFont(true)
            .init()
        binding.ivBack.setOnClickListener { finish() }

        val html = intent.getStringExtra(EXTRA_HTML)
        if (!html.isNullOrBlank()) {
            val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
            binding.tvTitle.text = title
            binding.webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null)
            return
        }

        // runCatching turns a Gson parse exception into null, so a missing, blank or malformed
        // JSON extra all reach the same null check.
        val article = runCatching {
            intent.getStringExtra(EXTRA_JSON)?.takeIf { it.isNotBlank() }?.let {
                GsonUtils.fromJson(it, ArticleEntityItem::class.java)
            }
        }.getOrNull()
        if (article == null) {
            Toast.makeText(this, "教程内容无效", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        binding.tvTitle.text = article.title
        // The return leaves initView, not just the let block. An article with a non-blank url
        // loads that page, and its content and tutorial go unused.
        article.url?.takeIf { it.isNotBlank() }?.let {
            binding.webView.loadUrl(it)
            return
        }

        // A null content or tutorial becomes an empty string, giving an empty paragraph or step
        // box.
        binding.webView.loadDataWithBaseURL(
            null,
            buildArticleHtml(article.title, article.content.orEmpty(), article.tutorial.orEmpty()),
            "text/html",
            "UTF-8",
            null
        )
    }

    /**
     * Each value is escaped before it is inserted, so markup in the article shows as text. The
     * step box keeps the tutorial's line breaks through white-space: pre-wrap.
     */
    private fun buildArticleHtml(title: String, content: String, tutorial: String): String {
        return """
            <!doctype html>
            <html>
            <head>
              <meta name="viewport" content="width=device-width, initial-scale=1.0">
              <style>
                body { margin: 0; padding: 28px 24px 40px; color: #142019; font-family: sans-serif; line-height: 1.72; background: #FFFFFF; }
                h1 { font-size: 24px; line-height: 1.35; margin: 0 0 18px; }
                h2 { color: #056238; font-size: 18px; margin: 30px 0 10px; }
                p { color: #334139; font-size: 15px; margin: 0 0 14px; }
                .step { color: #536159; background: #EFF5F1; border: 1px solid #D5DED8; border-radius: 10px; padding: 16px; white-space: pre-wrap; }
              </style>
            </head>
            <body>
              <h1>${escapeHtml(title)}</h1>
              <p>${escapeHtml(content)}</p>
              <h2>操作步骤</h2>
              <div class="step">${escapeHtml(tutorial)}</div>
            </body>
            </html>
        """.trimIndent()
    }

    /**
     * "&" must be replaced first. Otherwise the "&" in the entities added later would be escaped
     * again, turning "<" into "&amp;lt;". With this order, "<a>" becomes "&lt;a&gt;".
     */
    private fun escapeHtml(text: String): String {
        // Quotes are escaped too, so a"b becomes a&quot;b.
        return text.replace("&", "&amp;")
            .replace("<", "&lt;")
            .replace(">", "&gt;")
            .replace("\"", "&quot;")
            .replace("'", "&#39;")
    }

    override fun initData() {
    }
}

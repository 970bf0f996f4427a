/*
 * Full-screen WebView screen for the editor page. start puts the URL in the intent, onCreate wires
 * the back button, a progress bar and the title to the WebView's callbacks, then loads that URL.
 * Back presses and the back icon both go back in the page history first and close the screen only
 * when there is none, and the WebView is destroyed with the activity.
 */
package com.lanrania.module_custom.office

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.lanrania.module_custom.R

/**
 * Shows the server's editor page for one file. Links stay inside this WebView.
 */
class OfficeEditorActivity : AppCompatActivity() {
    companion object {
        private const val EXTRA_URL = "extra_url"

        /**
         * Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, hence
         * the check.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, OfficeEditorActivity::class.java).putExtra(EXTRA_URL, url)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_office_editor)
        // The !! calls fail at once if activity_office_editor lacks one of these ids.
        val tvTitle = findViewById<TextView>(R.id.tvTitle)!!
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)!!
        webView = findViewById<WebView>(R.id.webView)!!
        findViewById<View>(R.id.ivBack)!!.setOnClickListener { goBackOrFinish() }
        // The editor page relies on scripts and DOM storage, so both are switched on before
        // loading.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Returning false lets this WebView load every link itself instead of handing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean = false

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                progressBar.isVisible = true
            }

            override fun onPageFinished(view: WebView, url: String?) {
                progressBar.isVisible = false
                // Fallback title from the finished page, in case onReceivedTitle gave none or only
                // blank text.
                if (!view.title.isNullOrBlank()) tvTitle.text = view.title
            }
        }
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // The bar stays visible until progress reaches 100 and hides then.
                progressBar.isVisible = newProgress < 100
            }

            override fun onReceivedTitle(view: WebView, title: String?) {
                if (!title.isNullOrBlank()) tvTitle.text = title
            }
        }
        // The URL comes only from the extra set in start.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL).orEmpty())
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Routed to the same history check as the back icon.
        goBackOrFinish()
    }

    override fun onDestroy() {
        // Destroyed before super.onDestroy so the WebView's resources are freed with the screen.
        webView.destroy()
        super.onDestroy()
    }

    private fun goBackOrFinish() {
        // Goes back one page when history exists; otherwise closes the activity.
        if (webView.canGoBack()) webView.goBack() else finish()
    }
}

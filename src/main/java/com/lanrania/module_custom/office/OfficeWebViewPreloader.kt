package com.lanrania.module_custom.office

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Creates one WebView per process, on the main thread, so the engine is loaded before the editor
 * needs it. Later calls do nothing.
 */
object OfficeWebViewPreloader {
    private val warmedUp = AtomicBoolean(false)

    fun warmUp(context: Context) {
        if (!warmedUp.compareAndSet(false, true)) return
        val appContext = context.applicationContext
        Handler(Looper.getMainLooper()).post { WebView(appContext).destroy() }
    }
}

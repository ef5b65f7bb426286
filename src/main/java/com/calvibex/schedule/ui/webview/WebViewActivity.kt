/*
 * Shows one URL, passed in intent extras, in a WebView under a toolbar title and a load-progress
 * bar. start builds the intent, and onCreate reads it back. Missing extras become empty strings:
 * an empty title falls back to a default string, and a blank URL closes the screen before the
 * WebView is configured. The back key steps through web history before leaving, and onDestroy
 * tears the WebView down in a fixed order.
 */
package com.calvibex.schedule.ui.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.calvibex.schedule.R
import com.calvibex.schedule.util.SystemBars

/**
 * 通用 WebView 展示页面。
 */
class WebViewActivity : AppCompatActivity() {

    private lateinit var progressBar: ProgressBar
    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Top and bottom insets are not applied to the root; they are applied per view so the
        // toolbar and the WebView each pad only their own edge.
        SystemBars.enableEdgeToEdge(this, applyTop = false, applyBottom = false)
        setContentView(R.layout.activity_webview)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val titleView = findViewById<TextView>(R.id.tv_title)
        progressBar = findViewById(R.id.progress_bar)
        webView = findViewById(R.id.web_view)

        SystemBars.applySystemBarInsets(toolbar, top = true, horizontal = true)
        SystemBars.applySystemBarInsets(webView, bottom = true, horizontal = true)

        toolbar.setNavigationOnClickListener {
            finish()
        }

        val title = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        val url = intent.getStringExtra(EXTRA_URL).orEmpty()

        titleView.text = title.ifEmpty { getString(R.string.webview_default_title) }

        // A URL made only of whitespace also counts as blank; returning here skips setupWebView
        // and loadUrl entirely.
        if (url.isBlank()) {
            finish()
            return
        }

        setupWebView()
        webView.loadUrl(url)
    }

    private fun setupWebView() {
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            allowFileAccess = false
        }

        // Setting a plain WebViewClient keeps followed links loading inside this WebView instead
        // of handing them to an external browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progressBar.progress = newProgress
                // The bar hides at 100 and reappears as soon as a later navigation reports
                // progress below 100.
                progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The key is consumed only while history exists; otherwise the default handling closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Stops any page activity before the WebView is detached and destroyed; destroy comes last
        // because a WebView should be removed from its parent before being destroyed.
        webView.stopLoading()
        webView.settings.javaScriptEnabled = false
        webView.loadUrl("about:blank")
        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
        super.onDestroy()
    }

    companion object {
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_URL = "extra_url"

        /**
         * With the default empty title, onCreate shows the default title string instead.
         */
        fun start(context: Context, url: String, title: String = "") {
            context.startActivity(
                Intent(context, WebViewActivity::class.java).apply {
                    putExtra(EXTRA_URL, url)
                    putExtra(EXTRA_TITLE, title)
                },
            )
        }
    }
}

/*
 * Shows one web page in an in-app WebView under a title bar, taking the title and address from the
 * launching intent. Subclasses can override pageTitle and pageUrl to supply them another way.
 */
package com.dordevik.dordevik.portfolio

import android.os.Bundle
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.dordevik.dordevik.R
import kotlinx.android.synthetic.main.activity_terms_conditions.*

/**
 * A web page with a title bar: extras "URL" and "title".
 */
open class TermsConditions : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_terms_conditions)
        po_terms_title_textView.text = pageTitle()
        po_terms_back_imageView.setOnClickListener { finish() }
        // Links stay inside this screen.
        po_terms_webView.webViewClient = WebViewClient()
        po_terms_webView.loadUrl(pageUrl())
    }

    // A missing extra gives an empty title rather than null.
    protected open fun pageTitle(): String = intent.getStringExtra("title") ?: ""

    protected open fun pageUrl(): String = intent.getStringExtra("URL") ?: ""
}

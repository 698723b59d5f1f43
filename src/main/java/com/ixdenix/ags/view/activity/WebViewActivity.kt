package com.ixdenix.ags.view.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.TextView
import app.base.ToolbarBaseActivity
import com.ixdenix.ags.R

/**
 * A page under its title, as the account screens open it: the extras "title" and "url" (a bundled
 * asset, file:///android_asset/..., or an address).
 */
class WebViewActivity : ToolbarBaseActivity(R.layout.activity_web_view) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
        findViewById<WebView>(R.id.web_view).loadUrl(intent.getStringExtra("url") ?: "")
    }
}

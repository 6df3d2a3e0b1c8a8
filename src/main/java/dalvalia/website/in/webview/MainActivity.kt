/*
 * Shows the site in a full-screen DSBridge web view with JavaScript on. The page sees JsBridge as
 * window.jsBridge and calls DsBridge's methods by bare name, since its namespace is null. When the
 * app may draw over other apps, it also starts the log overlay service.
 */
package dalvalia.website.`in`.webview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import logview.LogService

import wendu.dsbridge.DWebView

class MainActivity : AppCompatActivity() {
    lateinit var URL: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent's url extra comes first, then the URL saved in MyPrefs, then the default_url
        // resource.
        URL = intent.getStringExtra("url")
            ?: getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("URL", null)
            ?: getString(R.string.default_url)
        val webView = DWebView(this)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.addJavascriptInterface(JsBridge(this), "jsBridge")
        webView.addJavascriptObject(DsBridge(), null)
        setContentView(webView)
        webView.loadUrl(URL)
        if (Settings.canDrawOverlays(this)) {
            startService(Intent(this, LogService::class.java))
        }
    }
}

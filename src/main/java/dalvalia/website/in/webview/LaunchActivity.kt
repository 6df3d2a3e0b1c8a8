/*
 * Serves as an entry screen that immediately starts MainActivity and finishes itself, so it does
 * not remain in the back stack. It also offers two share helpers that open a system chooser.
 */
package dalvalia.website.`in`.webview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

class LaunchActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }

    /**
     * A non-empty url is parsed into a Uri and shared as an image stream, and content is then
     * ignored. Otherwise content is shared as plain text.
     */
    fun openAppShare(content: String, url: String) {
        Log.d("LaunchActivity", "openAppShare: content = $content,url = $url ")
        val shareIntent = Intent(Intent.ACTION_SEND)

        if (!TextUtils.isEmpty(url)) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url))
            shareIntent.type = "image/*"
        } else {
            shareIntent.putExtra(Intent.EXTRA_TEXT, content)
            shareIntent.type = "text/plain"
        }
        startActivity(Intent.createChooser(shareIntent, "分享"))
    }

    fun openAppShare(content: String) {
        Log.d("LaunchActivity", "openAppShare: content = $content")
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_TEXT, content)
        shareIntent.type = "text/plain"
        startActivity(Intent.createChooser(shareIntent, "分享"))
    }
}

/*
 * Exposes two JavaScript-callable stubs that only log and reply with fixed strings. The async one
 * replies through the completion handler, and the sync one replies as its return value.
 */
package dalvalia.website.`in`.webview

import android.util.Log
import android.webkit.JavascriptInterface

import wendu.dsbridge.CompletionHandler

class DsBridge() {
    @JavascriptInterface
    fun async_uploadMedia(obj: Any, handler: CompletionHandler<String>) {
        Log.d("DsBridge", "async_uploadMedia: ")
        handler.complete("异步操作")
    }

    @JavascriptInterface
    fun uploadMedia(obj: Any): String {
        Log.d("DsBridge", "uploadMedia: ")
        return "同步操作"
    }
}

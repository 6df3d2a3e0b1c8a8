/*
 * Calls DsBridge's uploadMedia as the page would, through the web view's _dsbridge entry point. It
 * checks both the synchronous answer and the asynchronous one, which the page receives through its
 * named callback.
 */
package dalvalia.website.`in`.webview

import android.content.Intent
import android.os.Looper

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DsBridgeTest {
    @Test
    fun pageGetsUploadMediaAnswersSyncAndAsync() {
        val webView = openMainActivity(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)).webView()
        val page = shadowOf(webView).getJavascriptInterface("_dsbridge")
        val call = page.javaClass.getMethod("call", String::class.java, String::class.java)
        // call belongs to an anonymous, non-public class, so reflection must make it accessible
        // even though the method is public.
        call.isAccessible = true

        assertEquals("同步操作", call.invoke(page, "uploadMedia", """{"data":{"file":"a.png"}}"""))
        call.invoke(page, "async_uploadMedia", """{"data":{"file":"a.png"},"_dscbstub":"onUploaded"}""")
        // The completion handler posts evaluateJavascript to the main looper, so the answer exists
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("onUploaded(\"异步操作\")", shadowOf(webView).lastEvaluatedJavascript)
    }
}

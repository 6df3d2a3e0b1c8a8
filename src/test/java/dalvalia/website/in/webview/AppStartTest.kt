/*
 * Robolectric tests of start-up. The launcher activity hands off to MainActivity, which loads the
 * chosen address and exposes the bridge. The application registers no SDK callbacks when its
 * settings are empty. openMainActivity and webView are shared with the other test files to reach
 * the activity's web view.
 */
package dalvalia.website.`in`.webview

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** Opens MainActivity as the system does for the intent, up to resumed and visible. */
fun openMainActivity(intent: Intent): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()

/**
 * The web view is the content frame's first child because MainActivity passes it straight to
 * setContentView. The cast fails if a layout is put around it.
 */
fun MainActivity.webView(): WebView = findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun loadedUrl(intent: Intent) = shadowOf(openMainActivity(intent).webView()).lastLoadedUrl

    @Test
    fun launcherOpensTheSiteInMainActivity() {
        val launcher = Robolectric.buildActivity(
            LaunchActivity::class.java,
            app.packageManager.getLaunchIntentForPackage(app.packageName)
        ).setup().get()
        assertTrue(launcher.isFinishing)
        // This is the intent LaunchActivity started. Reading it also removes it from Robolectric's
        // record.
        val main = openMainActivity(shadowOf(app).nextStartedActivity)
        val webView = shadowOf(main.webView())
        val names = listOf("jsBridge", "_dsbridge").filter { webView.getJavascriptInterface(it) != null }
        println("On screen: ${main.javaClass.simpleName}, its web view loading ${webView.lastLoadedUrl}, JavaScript names $names")
        // With no extra and nothing saved, the address falls through to the default_url resource.
        assertEquals("http://localhost/m/", webView.lastLoadedUrl)
        assertTrue(webView.getJavascriptInterface("jsBridge") is JsBridge)

        // The saved URL now outranks the resource. At 143 the extra outranks the saved URL, which
        // is still set.
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("URL", "http://localhost/m/saved").commit()
        assertEquals("http://localhost/m/saved", loadedUrl(Intent(app, MainActivity::class.java)))
        val extra = Intent(app, MainActivity::class.java).putExtra("url", "http://localhost/m/extra")
        assertEquals("http://localhost/m/extra", loadedUrl(extra))
    }

    @Test
    fun emptySettingsStartNeitherSdk() {
        // The callback check below only means something if MainApplication is the app's
        // application class.
        assertTrue(app is MainApplication)
        // AppsFlyer's start and Adjust's set-up each register activity callbacks
        assertEquals(emptyList<Any>(), ReflectionHelpers.getField<List<Any>>(app, "mActivityLifecycleCallbacks"))
    }
}

/*
 * Drives JsBridge the way the page does, through the object registered as jsBridge, and checks
 * what each call starts or changes. openPage starts a new MainActivity; copying fills the
 * clipboard and shows a toast. AppsFlyer answers arrive on the live data, Adjust receives events,
 * a new root domain restarts the app, and the bridge also opens browser views and share choosers.
 * Every test starts from a fresh MainActivity with the record of started activities emptied. Many
 * bridge calls post their work to the main looper, so tests idle it before checking.
 */
package dalvalia.website.`in`.webview

import android.Manifest
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.TextView

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.AdjustFactory
import com.adjust.sdk.IActivityHandler

import java.lang.reflect.Proxy

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class JsBridgeTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity
    private lateinit var bridge: JsBridge

    @Before
    fun openSite() = open("http://old.test/m/home?gid=1")

    /** Opens the site in MainActivity and takes the bridge that the page sees as window.jsBridge. */
    private fun open(url: String) {
        activity = openMainActivity(Intent(app, MainActivity::class.java).putExtra("url", url))
        bridge = shadowOf(activity.webView()).getJavascriptInterface("jsBridge") as JsBridge
        // Clearing drops starts left over from an earlier open, as in the domain loop, so
        // nextStarted sees only what the bridge starts.
        shadowOf(app).clearNextStartedActivities()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Takes and removes one recorded start, so successive calls see different intents and null
     * once none are left.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    @Test
    fun openPageStartsMainActivityOnTheUiThread() {
        // the page's calls arrive on the bridge's own thread
        Thread { bridge.call("openPage", """{"data":{"url":"http://localhost/m/page"}}""") }.apply { start(); join() }
        // Nothing has started yet, because the bridge handed the work to the main looper instead
        // of running it on the calling thread.
        assertNull(nextStarted())
        idle()
        val intent = nextStarted()!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        assertEquals("http://localhost/m/page", intent.getStringExtra("url"))
        assertTrue(intent.getBooleanExtra("js_bridge", false))

        // A missing url and text that is not JSON both start nothing and throw nothing.
        bridge.call("openPage", """{"data":{}}""")
        bridge.call("openPage", "not json")
        idle()
        assertNull(nextStarted())
    }

    @Test
    fun clipboardCopyTextCopiesAndToasts() {
        // Unlike openPage, clipboardCopyText takes the plain text itself, not a JSON wrapper.
        bridge.call("clipboardCopyText", "invite code 42")
        idle()
        val clipboard = app.getSystemService(ClipboardManager::class.java)!!
        assertEquals("invite code 42", clipboard.primaryClip!!.getItemAt(0).text.toString())
        val toastView = ShadowToast.getLatestToast().view!!
        assertEquals("????", toastView.findViewById<TextView>(android.R.id.message)!!.text.toString())
    }

    @Test
    fun appsFlyerEventsAnswerOnTheLiveData() {
        // monitor takes the whole MonitorBean JSON, keyed by eventid.
        bridge.monitor("""{"action":"ACTION_MONITOR","eventid":"e1","params":{"name":"AF","eventName":"register","eventValues":{"plan":"a"}}}""")
        idle()
        // the shipped key is empty, so the SDK answers at once that it has none
        assertEquals(MonitorResponseBean("e1", "41", "No dev key"), MonitorUtils.monitorResponseLiveData.value)
        // postMessage takes the event name apart, plus a smaller JSON with type and id. Its answer
        // has the same shape, keyed by id, here e2.
        bridge.postMessage("login", """{"type":"AF","id":"e2","user":{"level":3}}""")
        idle()
        assertEquals(MonitorResponseBean("e2", "41", "No dev key"), MonitorUtils.monitorResponseLiveData.value)
    }

    @Test
    fun adjustEventsCarryTheAssetTokenAndParameters() {
        // Adjust checks INTERNET, which installing the app grants
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        val tracked = mutableListOf<AdjustEvent>()
        // Replaces Adjust's activity handler with a proxy that records tracked events and answers
        // every other call without real work.
        AdjustFactory.setActivityHandler(Proxy.newProxyInstance(
            IActivityHandler::class.java.classLoader, arrayOf(IActivityHandler::class.java)
        ) { _, method, args ->
            if (method.name == "trackEvent") tracked += args[0] as AdjustEvent
            // A Boolean-returning method must get false, because null could not unbox to a
            // primitive boolean.
            if (method.returnType == Boolean::class.javaPrimitiveType) false else null
        } as IActivityHandler)
        // The token has the 12 characters Adjust's config accepts, so the SDK starts and uses the
        // proxy handler.
        Adjust.onCreate(AdjustConfig(app, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX))

        // Five calls give two tracked events. Register and login with type AD map to the tokens
        // a1b2c3 and d4e5f6. An unknown event name is dropped silently, and a postMessage without
        // type only logs an error.
        bridge.monitor("""{"action":"ACTION_MONITOR","eventid":"e1","params":{"name":"AD","eventName":"register","account":"u1","url":"http://localhost/m/r"}}""")
        bridge.postMessage("login", """{"type":"AD","account":"u2","url":"http://localhost/m/l"}""")
        bridge.monitor("""{"action":"ACTION_MONITOR","eventid":"e3","params":{"name":"AD","eventName":"unknown"}}""")
        bridge.postMessage("unknown", """{"type":"AD"}""")
        bridge.postMessage("login", """{"account":"u2"}""")

        assertEquals(listOf("a1b2c3", "d4e5f6"), tracked.map { it.eventToken })
        // For monitor, the callback parameters come from params; for postMessage, the event name
        // is the first argument and the rest comes from the JSON.
        assertEquals(mapOf("eventName" to "register", "account" to "u1", "url" to "http://localhost/m/r"), tracked[0].callbackParameters)
        assertEquals(mapOf("eventName" to "login", "account" to "u2", "url" to "http://localhost/m/l"), tracked[1].callbackParameters)
        assertTrue(ShadowLog.getLogsForTag("WTF").any { it.msg == "no param(type) found in data String" })
    }

    @Test
    fun fixRootDomainRestartsOnTheNewSite() {
        // queryParams is a JSON object written as a string inside the JSON, hence the escaped
        // quotes.
        val domain = """{"action":"FIX_ROOT_DOMAIN","params":{"domain":"https://new.test","queryParams":"{\"gid\":\"89\",\"lang\":\"en\"}"}}"""
        // The new domain replaces scheme and host. A path under /m/ is kept, while any other path
        // becomes /m/. The old query stays first and the new parameters follow, so gid appears
        // twice as gid=1&gid=89.
        val built = mapOf(
            "http://old.test/m/home?gid=1" to "https://new.test/m/home?gid=1&gid=89&lang=en",
            "http://old.test/index?gid=1" to "https://new.test/m/?gid=1&gid=89&lang=en",
            "http://old.test/m/home" to "https://new.test/m/home?gid=89&lang=en",
            "http://old.test/" to "https://new.test/m/?gid=89&lang=en"
        )
        for ((old, new) in built) {
            open(old)
            bridge.native(domain)
            // The old activity finishes, the new address is saved under URL in MyPrefs, and the
            // MainActivity it starts loads that address.
            assertTrue(activity.isFinishing)
            assertEquals(new, app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("URL", null))
            assertEquals(new, shadowOf(openMainActivity(nextStarted()!!).webView()).lastLoadedUrl)
        }

        open("http://old.test/m/home")
        // A domain that is not a URL changes nothing: the activity stays and nothing starts.
        bridge.native(domain.replace("https://new.test", "not a url"))
        assertFalse(activity.isFinishing)
        assertNull(nextStarted())
    }

    @Test
    fun openBrowserViewsTheUrl() {
        // Both calls open the address with ACTION_VIEW.
        bridge.openBrowser("http://localhost/a")
        bridge.openAppBrowser("http://localhost/b")
        // the newest start comes first
        for (url in listOf("http://localhost/b", "http://localhost/a")) {
            val intent = nextStarted()!!
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(Uri.parse(url), intent.data)
        }
    }

    @Test
    fun sharesGoThroughAChooser() {
        fun sent(): Intent {
            val chooser = nextStarted()!!
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            return (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.also { assertEquals(Intent.ACTION_SEND, it.action) }
        }
        bridge.openAppShare("Invite", "http://localhost/m/invite")
        assertEquals("http://localhost/m/invite", sent().getStringExtra(Intent.EXTRA_TEXT))

        val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // Clearing drops the MainActivity start that LaunchActivity makes while being set up.
        shadowOf(app).clearNextStartedActivities()
        launcher.openAppShare("look", "content://pictures/1")
        sent().let {
            assertEquals("image/*", it.type)
            assertEquals(Uri.parse("content://pictures/1"), it.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        }
        launcher.openAppShare("look", "")
        assertEquals("look", sent().getStringExtra(Intent.EXTRA_TEXT))
        launcher.openAppShare("hello")
        sent().let {
            assertEquals("text/plain", it.type)
            assertEquals("hello", it.getStringExtra(Intent.EXTRA_TEXT))
        }
    }
}

/*
 * Tests the floating log overlay. With overlay permission, MainActivity starts LogService, which
 * adds one RecyclerView window. The service turns each log line posted to its main handler into a
 * row, follows drags, and removes the window on destroy. openOverlay builds the service from the
 * very intent the activity started, so the test also covers that start.
 */
package logview

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.eg.international.idr285.R

import dalvalia.website.`in`.webview.MainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class LogServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var service: LogService
    private lateinit var overlay: RecyclerView

    /** Opens MainActivity with the overlay permission, and the log overlay from the service intent that it starts. */
    private fun openOverlay() {
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // nextStartedService hands over the intent MainActivity sent, and reading it removes it
        // from the record.
        service = Robolectric.buildService(LogService::class.java, shadowOf(app).nextStartedService).create().get()
        val windowManager = service.getSystemService(WindowManager::class.java)
        // single() fails if the service added no RecyclerView window or more than one.
        overlay = Shadow.extract<ShadowWindowManagerImpl>(windowManager).views.filterIsInstance<RecyclerView>().single()
    }

    private fun post(line: String) {
        // Posts the raw line as the message object with what 0, then idles so the handler has run
        // before any check.
        service.mainHandler.sendMessage(service.mainHandler.obtainMessage(0, line))
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun row(position: Int): List<String> {
        val holder = overlay.findViewHolderForAdapterPosition(position) as LogAdapter.LogViewHolder
        return listOf(holder.tvTime, holder.tvTag, holder.tvContent).map { it.text.toString() }
    }

    @Test
    fun mainActivityOpensTheOverlayWindowWithPermissionOnly() {
        // The overlay permission starts out false, so this first setup must start no service.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertNull(shadowOf(app).nextStartedService)
        openOverlay()
        val params = overlay.layoutParams as WindowManager.LayoutParams
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width)
        // The height is 300 dp in pixels, whatever the screen density.
        assertEquals((300 * app.resources.displayMetrics.density).toInt(), params.height)
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type)

        service.onDestroy()
        val windowManager = Shadow.extract<ShadowWindowManagerImpl>(service.getSystemService(WindowManager::class.java))
        assertEquals(emptyList<RecyclerView>(), windowManager.views.filterIsInstance<RecyclerView>())
    }

    @Test
    fun eachLogLineWithThreeColonsBecomesARow() {
        openOverlay()
        // Only lines with at least three colons become rows. The first line splits into a logcat
        // time, a tag and the text after the third colon. "no time: no tag" has one colon and is
        // dropped. "a:b:c: short" has no logcat time or tag, so only its content is filled.
        post("01-02 03:04:05.678  123  456 D Tag: hi")
        post("no time: no tag")
        post("a:b:c: short")
        // Measure and layout make the RecyclerView create view holders;
        // findViewHolderForAdapterPosition finds none before that.
        overlay.measure(0, 0)
        overlay.layout(0, 0, 600, 600)
        assertEquals(2, overlay.adapter!!.itemCount)
        assertEquals(listOf("01-02 03:04:05.678", "Tag", " hi"), row(0))
        assertEquals(listOf("", "", " short"), row(1))
    }

    @Test
    fun overlayFollowsTheDrag() {
        openOverlay()
        val now = SystemClock.uptimeMillis()
        // With the window at 0, 0, a drag from (10, 20) to (40, 70) moves it by the finger's 30
        // and 50 pixels.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10f, 20f, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 40f, 70f, 0))
        val params = overlay.layoutParams as WindowManager.LayoutParams
        assertEquals(30, params.x)
        assertEquals(50, params.y)
    }

    @Test
    fun nthIndexOfFindsTheNthMatchOnly() {
        // The colons in "a:b:c:d" sit at 1, 3 and 5, so the third is at 5. A fourth match, or a
        // count of zero or below, gives -1.
        assertEquals(5, LogService.nthIndexOf("a:b:c:d", ":", 3))
        assertEquals(-1, LogService.nthIndexOf("a:b:c:d", ":", 4))
        assertEquals(-1, LogService.nthIndexOf("a:b:c:d", ":", 0))
        assertEquals(-1, LogService.nthIndexOf("a:b:c:d", ":", -1))
    }

    @Test
    fun logViewHoldsTheLogList() {
        // LogView builds its own content: the log list as its single child.
        val view = LogView(app)
        assertEquals(1, view.childCount)
        assertEquals(R.id.recycler_view, (view.getChildAt(0) as RecyclerView).id)
    }
}

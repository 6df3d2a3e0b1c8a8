/*
 * Receives calls from web page JavaScript and turns them into native actions: opening pages in new
 * MainActivity instances, copying text, sharing, launching external viewers, and sending analytics
 * events to AppsFlyer (through MonitorUtils) or Adjust. The monitor and postMessage entry points
 * reach the same trackers from different JSON shapes, and both look up Adjust event tokens in the
 * AdJustEventToken.json asset. native rewrites the stored root URL from a page-supplied domain and
 * restarts MainActivity. The WebView invokes @JavascriptInterface methods on a background thread,
 * which is why openPage is posted to the UI thread.
 */
package dalvalia.website.`in`.webview

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.URLUtil

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ThreadUtils.runOnUiThread
import com.blankj.utilcode.util.ToastUtils

import org.json.JSONObject

class JsBridge(private val context: Context) {

    private val TAG = "JsBridge"

    /**
     * Dispatches on name and ignores unknown names. For openPage, args must be JSON shaped like
     * {"data":{"url":...}}. A parse failure is caught and printed, and a missing or empty url does
     * nothing.
     */
    @JavascriptInterface
    fun call(name: String, args: String) {
        Log.d(TAG, "call:${name} ${args} ")
        if (name == "openPage") {
            try {
                val jsonObject = JSONObject(args)
                val dataObject = jsonObject.optJSONObject("data")
                val url = dataObject?.optString("url")
                if (!url.isNullOrEmpty()) {
                    runOnUiThread { openPage(url) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (name == "clipboardCopyText") {
            // The raw args string is copied as-is, without JSON parsing, so the caller passes the
            // text itself.
            ClipboardUtils.copyText(args)
            ToastUtils.showShort("????")
        }
    }

    /**
     * Handles the bean-shaped payload. It acts only on action ACTION_MONITOR, and params.name
     * selects AF or AD; any other name, or a null result from GsonUtils, does nothing.
     */
    @JavascriptInterface
    fun monitor(args: String) {
        Log.d(TAG, "monitor:$args")
        val monitorBean = GsonUtils.fromJson(args, MonitorBean::class.java)
        if (monitorBean != null) {
            if (monitorBean.action == "ACTION_MONITOR") {
                when (monitorBean.params.name) {
                    "AF" -> {
                        // AppsFlyer receives a one-entry map keyed by the event name. For example,
                        // eventName "login" with eventValues X gives {login=X}.
                        val eventValues = hashMapOf<String, Any>()
                        eventValues.put(monitorBean.params.eventName, monitorBean.params.eventValues)
                        MonitorUtils.afMonitor(context, monitorBean.eventid, monitorBean.params.eventName, eventValues)
                    }
                    "AD" -> {
                        // The asset maps web event names to Adjust event tokens and is reread on
                        // every call. optString yields an empty string for an unknown name, which
                        // skips tracking below.
                        val eventjson = AppUtils.readJsonFileFromAssets(context, "AdJustEventToken.json")
                        val jsonObject = JSONObject(eventjson)
                        val eventName = jsonObject.optString(monitorBean.params.eventName)
                        if (!TextUtils.isEmpty(eventName)) {
                            val adjustEvent = AdjustEvent(eventName)
                            // The callback parameters carry the original web event name plus
                            // account and url.
                            adjustEvent.addCallbackParameter("eventName", monitorBean.params.eventName)
                            adjustEvent.addCallbackParameter(
                                "account",
                                monitorBean.params.account
                            )
                            adjustEvent.addCallbackParameter("url", monitorBean.params.url)
                            Adjust.trackEvent(adjustEvent)
                        }
                    }

                }
            }
        }
    }

    /**
     * Flat-JSON counterpart of monitor: name is the event name, and data must be a JSON object
     * whose type field picks the tracker. The JSONObject constructor throws JSONException for
     * anything that is not a JSON object.
     */
    @JavascriptInterface
    fun postMessage(name: String, data: String) {
        Log.wtf(TAG, "name=$name,data=$data")
        val jsonObject = JSONObject(data)
        val type = jsonObject.optString("type")
        if (type == "AF") {
            // The whole data object, including type and id, becomes the AppsFlyer event values
            // once MonitorUtils converts it to a map. id becomes the event id reported back
            // through MonitorUtils.monitorResponseLiveData.
            MonitorUtils.afMonitor(
                context,
                jsonObject.optString("id"),
                name,
                jsonObject

            )
        } else if (type == "AD") {
            // Uses the same token lookup as monitor's AD branch, but keyed by name here.
            val eventjson = AppUtils.readJsonFileFromAssets(context, "AdJustEventToken.json")
            val eventJsonObject = JSONObject(eventjson)
            val eventName = eventJsonObject.optString(name)

            if (!TextUtils.isEmpty(eventName)) {
                val adjustEvent = AdjustEvent(eventName)
                adjustEvent.addCallbackParameter(
                    "eventName",
                    name
                )
                adjustEvent.addCallbackParameter(
                    "account",
                    jsonObject.optString("account")
                )
                adjustEvent.addCallbackParameter("url", jsonObject.optString("url"))
                Adjust.trackEvent(adjustEvent)
            }
        } else {
            Log.wtf("WTF", "no param(type) found in data String")
        }

    }

    /**
     * Acts only on FIX_ROOT_DOMAIN with a domain that URLUtil accepts as a valid URL; anything
     * else is ignored. The cast below requires context to be a MainActivity.
     */
    @JavascriptInterface
    fun native(data: String) {
        //{"action":"FIX_ROOT_DOMAIN","params":{"domain":"https://...","queryParams":"{\"gid\":\"89\"}"}}

        val resetDomainBean = GsonUtils.fromJson(data, ResetDomainBean::class.java)
        if (resetDomainBean != null) {
            if (resetDomainBean.action == "FIX_ROOT_DOMAIN") {
                if (URLUtil.isValidUrl(resetDomainBean.params.domain)) {
                    val mainActivity = context as MainActivity
                    var urlPre = if (mainActivity.URL.contains("/m/")) {
                        mainActivity.URL.replaceBefore("/m/", resetDomainBean.params.domain)
                    } else {
                        if (mainActivity.URL.contains("?")) {
                            mainActivity.URL.replaceBefore(
                                "?",
                                resetDomainBean.params.domain + "/m/"
                            )
                        } else {
                            resetDomainBean.params.domain + "/m/"
                        }
                    }
                    // queryParams is itself a JSON string, parsed separately from the outer
                    // payload.
                    val queryParamsObj = JSONObject(resetDomainBean.params.queryParams)
                    urlPre += if (urlPre.contains("?")) "&" else "?"
                    val iterator = queryParamsObj.keys()
                    while (iterator.hasNext()) {
                        val key = iterator.next()
                        val value: Any = queryParamsObj.get(key)
                        urlPre += key + "=" + value + "&"
                        Log.wtf("ZZZ", "key=" + key + " value=" + queryParamsObj[key])
                    }
                    // Drops the trailing & after the last pair, or the lone ? or & from the
                    // separator step when queryParams is empty.
                    urlPre = urlPre.dropLast(1)
                    val sharedPreferences =
                        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    // apply updates the in-memory preferences at once and writes to disk
                    // asynchronously, so any later read of MyPrefs in this process sees the new
                    // URL.
                    editor.putString("URL", urlPre)
                    editor.apply()
                    // The current MainActivity is finished and a new one is started with no
                    // extras.
                    mainActivity.finish()
                    val intent = Intent(context, MainActivity::class.java)
                    context.startActivity(intent)
                }
            }
        }
    }

    /**
     * Not exposed to JavaScript; call reaches it on the UI thread. The new MainActivity receives
     * the url and js_bridge extras.
     */
    fun openPage(url: String) {

        Log.d(TAG, "openPage:$url ")
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("url", url)
        intent.putExtra("js_bridge", true)
        context.startActivity(intent)
    }

    /**
     * Builds the same ACTION_VIEW intent as openAppBrowser, handing the URL to whichever app
     * handles it.
     */
    @JavascriptInterface
    fun openBrowser(url: String) {
        Log.d(TAG, "openBrowser:$url ")

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)
    }

    /**
     * Only url is shared, as plain text; title becomes the chooser's heading.
     */
    @JavascriptInterface
    fun openAppShare(title: String, url: String) {
        Log.d(TAG, "openAppShare: title = $title,url = $url ")
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.putExtra(Intent.EXTRA_TEXT, url)
        shareIntent.type = "text/plain"
        context.startActivity(Intent.createChooser(shareIntent, title))
    }

    @JavascriptInterface
    fun openAppBrowser(url: String) {
        Log.d(TAG, "openAppBrowser:$url ")

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        context.startActivity(intent)

    }

}

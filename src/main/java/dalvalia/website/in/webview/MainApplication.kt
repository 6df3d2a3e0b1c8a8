/*
 * Initializes the two attribution SDKs when the process starts, each only when its key resource is
 * non-empty. AppsFlyer starts with a listener that prints conversion and attribution results.
 * Adjust is configured for the production environment, with listeners that log attribution changes
 * and session and event tracking outcomes. The nested callbacks class reports each activity resume
 * and pause to Adjust once registered.
 */
package dalvalia.website.`in`.webview

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.adjust.sdk.AdjustConfig
import com.appsflyer.AppsFlyerConversionListener
import com.appsflyer.AppsFlyerLib

import org.json.JSONException
import org.json.JSONObject

class MainApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        val AF_Key = getString(R.string.af_appkey)
        Log.wtf("ZZZ", "AF_Key=$AF_Key")
        // An empty af_appkey string skips AppsFlyer setup entirely, so MonitorUtils sends go
        // through an SDK instance that was never initialized here.
        if (AF_Key.length > 0) {
            val afListener: AppsFlyerConversionListener = object : AppsFlyerConversionListener {
                override fun onConversionDataSuccess(conversionData: Map<String?, Any?>) {
                    println("aaaa onConversionDataSuccess:$conversionData")
                }

                override fun onConversionDataFail(errorMessage: String?) {
                    println("aaaa onConversionDataFail:$errorMessage")
                }

                override fun onAppOpenAttribution(attributionData: Map<String?, String?>?) {
                    println("aaaa onAppOpenAttribution:$attributionData")
                }

                override fun onAttributionFailure(errorMessage: String?) {
                    println("aaaa onAttributionFailure:$errorMessage")
                }
            }
            AppsFlyerLib.getInstance().init(AF_Key, afListener, this).start(this)
        }
        val AD_Token = getString(R.string.adjust_apptoken)
        Log.wtf("ZZZ", "AD_Token=$AD_Token")
        if (AD_Token.length > 0) {
            val adjustConfig = AdjustConfig(
                this,
                AD_Token,
                AdjustConfig.ENVIRONMENT_PRODUCTION
            )
            // Asks Adjust to include cost data in the attributions delivered to the listener
            // below.
            adjustConfig.setNeedsCost(true)

            // Parses the attribution's Facebook install referrer into JSON and logs it alongside
            // the whole attribution.
            adjustConfig.setOnAttributionChangedListener { attribution ->
                Log.wtf("ZZZ", "attribution=$attribution")
                val campaign = attribution.campaign
                val network = attribution.network
                val fbInstallReferrerJSONObject = extractFBInstallReferrerJSON(attribution)
                Log.wtf("ZZZ", "fbInstallReferrerJSONObject=$fbInstallReferrerJSONObject")
            }
            adjustConfig.setOnSessionTrackingSucceededListener { success ->
                Log.wtf(
                    "ZZZ",
                    "OnSessionTrackingSucceededListener=$success"
                )
            }
            adjustConfig.setOnSessionTrackingFailedListener { failure ->
                Log.wtf(
                    "ZZZ",
                    "onSessionTrackingFailedListener=$failure"
                )
            }
            adjustConfig.setOnEventTrackingSucceededListener { success ->
                Log.wtf(
                    "ZZZ",
                    "onEventTrackingSucceededListener=$success"
                )
            }
            adjustConfig.setOnEventTrackingFailedListener { failure ->
                Log.wtf(
                    "ZZZ",
                    "onEventTrackingFailedListener=$failure"
                )
            }
            // The external device id is taken from Adjust.getAdid() at this point, before
            // Adjust.onCreate starts the SDK below.
            adjustConfig.setExternalDeviceId(Adjust.getAdid())
            Log.wtf("ZZZ", "Adjust.getAdid()=" + Adjust.getAdid())
            Adjust.onCreate(adjustConfig)
            // The callbacks are registered only in the Adjust branch, so with an empty token no
            // resume or pause reaches Adjust.
            registerActivityLifecycleCallbacks(AdjustLifecycleCallbacks())
        }
    }

    /**
     * Returns null both when the attribution has no Facebook referrer and when the referrer is not
     * valid JSON. Parse errors are logged under the tag example.
     */
    private fun extractFBInstallReferrerJSON(adjustAttribution: AdjustAttribution): JSONObject? {
        // Installs without a Facebook referrer have no value to parse
        val fbInstallReferrer = adjustAttribution.fbInstallReferrer ?: return null
        var object_extracted: JSONObject? = null
        try {
            object_extracted = JSONObject(fbInstallReferrer)
        } catch (e: JSONException) {
            val ex_message = e.message
            Log.d("example", ex_message!!)
        }
        return object_extracted
    }

    /**
     * Forwards each activity resume and pause to Adjust so that its session tracking follows the
     * app's foreground state. The other callbacks do nothing.
     */
    private class AdjustLifecycleCallbacks : ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(
            activity: Activity, outState: Bundle
        ) {
        }

        override fun onActivityDestroyed(activity: Activity) {}
    }
}

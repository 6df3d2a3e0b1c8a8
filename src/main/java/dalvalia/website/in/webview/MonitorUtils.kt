/*
 * Sends AppsFlyer events and publishes each send's outcome as a MonitorResponseBean on a shared
 * LiveData. JsBridge calls either the JSONObject overload or the map overload. The JSONObject
 * overload converts its JSON to a nested map and delegates to the map overload, which performs the
 * send.
 */
package dalvalia.website.`in`.webview

import android.content.Context
import android.provider.Settings

import androidx.lifecycle.MutableLiveData

import com.appsflyer.AppsFlyerLib
import com.appsflyer.attribution.AppsFlyerRequestListener

import org.json.JSONException
import org.json.JSONObject

object MonitorUtils {
    /**
     * Written with postValue from the SDK callbacks, which may run off the main thread. postValue
     * keeps only the latest value until the main thread dispatches it, so rapid sends can deliver
     * just the last result to observers.
     */
    val monitorResponseLiveData = MutableLiveData<MonitorResponseBean>()

    fun afMonitor(
        context: Context,
        eventId: String,
        eventName: String,
        eventValues: Map<String, Any>
    ) {
        // Success reports code "200" as a string. Failure reports the SDK error code as a string
        // with its description. Both are tagged with the caller's eventId so observers can match
        // results to requests.
        AppsFlyerLib.getInstance().logEvent(context, eventName, eventValues, object : AppsFlyerRequestListener {
            override fun onSuccess() {
                // Handle success
                monitorResponseLiveData.postValue(
                    MonitorResponseBean(
                        eventId,
                        "200",
                        "Event sent successfully"
                    )
                )
                println("aaaaa"+",Event sent successfully")
            }

            override fun onError(errorCode: Int, errorDesc: String) {
                // Handle error
                monitorResponseLiveData.postValue(
                    MonitorResponseBean(
                        eventId,
                        errorCode.toString(),
                        errorDesc
                    )
                )

                println("aaaaa"+",Event failed to be sent:" +
                        "Error code: " + errorCode + "," +
                        "Error description: " + errorDesc + "," +
                        "Android——id：" + Settings.Secure.getString(
                    context.contentResolver,
                    Settings.Secure.ANDROID_ID
                )
                )
            }
        })
    }

    @Throws(JSONException::class)
    fun afMonitor(context: Context, eventid: String, eventName: String, eventValues: JSONObject) {
        val eventValuesMap: MutableMap<String, Any> = jsonToMap(eventValues)
        afMonitor(context, eventid, eventName, eventValuesMap)
    }

    /**
     * Recursively turns nested JSONObjects into maps, keeping key order in a LinkedHashMap; arrays
     * and other values are stored unchanged. For example, {"a":1,"b":{"c":2}} becomes {a=1,
     * b={c=2}}.
     */
    @Throws(JSONException::class)
    private fun jsonToMap(jsonObject: JSONObject): MutableMap<String, Any> {
        val map: MutableMap<String, Any> = LinkedHashMap()
        val keys = jsonObject.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            var value = jsonObject.get(key)
            if (value is JSONObject) {
                value = jsonToMap(value)
            }
            map[key] = value
        }
        return map
    }
}

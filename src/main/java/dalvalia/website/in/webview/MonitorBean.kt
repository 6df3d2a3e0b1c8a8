/*
 * Holds one tracking event sent by the page: its action, its event id and the parameters below.
 */
package dalvalia.website.`in`.webview

/** What the page sends to JsBridge.monitor, read by Gson. */
data class MonitorBean(val action: String, val eventid: String, val params: Params) {
    /**
     * Gson sets only the keys that are present, so a key the page leaves out, such as account in
     * an AF event, stays null despite the non-null type.
     */
    data class Params(
        val name: String,
        val eventName: String,
        val eventValues: Any,
        val account: String,
        val url: String
    )
}

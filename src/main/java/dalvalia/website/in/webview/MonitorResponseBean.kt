package dalvalia.website.`in`.webview

/** The attribution SDK's answer to an event, posted on MonitorUtils.monitorResponseLiveData. */
data class MonitorResponseBean(val eventId: String, val code: String, val message: String)

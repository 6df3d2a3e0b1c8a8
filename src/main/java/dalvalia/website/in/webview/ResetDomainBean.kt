/*
 * Holds an action with a new domain and extra query parameters, which JsBridgeTest shows moving
 * the site to that root.
 */
package dalvalia.website.`in`.webview

/** What the page sends to JsBridge.native; queryParams is a JSON object written as a string. */
data class ResetDomainBean(val action: String, val params: Params) {
    data class Params(val domain: String, val queryParams: String)
}

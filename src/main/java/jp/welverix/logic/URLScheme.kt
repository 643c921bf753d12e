/*
 * A closed set of link targets; only Web carries data, a url.
 */
package jp.welverix.logic

sealed class URLScheme {
    object Launch: URLScheme()
    object Article: URLScheme()
    class Web(val url: String): URLScheme()
    object Setting: URLScheme()
}

/*
 * RequestInfo subclass carrying a string-to-string parameter map supplied at construction.
 */
package jp.welverix.model

import java.util.HashMap

class GetRequestInfo(val param: HashMap<String, String>) : RequestInfo()

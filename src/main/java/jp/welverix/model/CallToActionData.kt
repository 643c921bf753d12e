/*
 * Mutable, serializable text and link pair, both empty by default.
 */
package jp.welverix.model

import java.io.Serializable

data class CallToActionData(
    var text: String = "",
    var url: String = ""
) : Serializable {
    override fun toString(): String {
        return "CallToActionData(text=$text, url=$url)"
    }
}

/*
 * Serializable, mutable image description; the defaults give an empty URL and zero width and
 * height.
 */
package jp.welverix.model

import java.io.Serializable

data class ImageInfo(
        var url: String = "",
        var essential: Boolean = false,
        var width: Int = 0,
        var height: Int = 0
) : Serializable

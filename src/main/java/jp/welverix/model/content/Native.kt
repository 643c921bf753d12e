/*
 * Defines the fields every native card supplies, and the fixed set of content types that a type
 * string can be turned into.
 */
package jp.welverix.model.content

import jp.welverix.model.ImageInfo

interface Native {
    val description: String
    val publisher: String
    val advertiser: String
    val type: ContentType
    val headerImageInfo: ImageInfo
    val nativeType: NativeType?

    enum class ContentType(private val label: String) {
        Train("Train"),
        Owned("Owned"),
        Media("Media"),
        Campaign("Campaign"),
        Evacuation("Evacuation"),
        Nordot("Nordot"),
        Unknown("Unknown");


        companion object {
            /**
             * Scans the values in order and returns the one whose label equals the string exactly,
             * so case matters: "Media" gives Media, while "media" or an unknown string gives
             * Unknown.
             */
            fun determineType(type: String): ContentType {
                for (contentType in ContentType.values()) {
                    if (contentType.label == type) {
                        return contentType
                    }
                }
                return Unknown
            }
        }
    }
}

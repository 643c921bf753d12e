/*
 * Lists the kinds of Native article; each label equals its constant's name.
 */
package jp.welverix.model.content

/**
 * Nativeの種類
 */
enum class NativeType(private val label: String) {
    Owned("Owned"),

    Evacuation("Evacuation"),

    Media("Media"),

    /**
     * キャンペーン記事。
     */
    Campaign("Campaign"),

    Train("Train"),

    Nordot("Nordot"),

    Unknown("Unknown");
}

/*
 * Holds one tab's metadata as a Serializable data class. Gson maps the icon, logo, backgroundImage
 * and theme keys onto the icon, logo, bg and color fields. From the type and id it derives a topic
 * name and a topic string.
 */
package jp.welverix.model.tabs

import com.google.gson.annotations.SerializedName
import jp.welverix.model.ColorTheme
import jp.welverix.model.ImageInfo
import java.io.Serializable

/**
 * 通信用のメディア種類を保持するDataClass
 */
data class NewsTab(
        override val id: Int,
        /**
         * :フル名
         */
        var fullName: String,
        /**
         * :略称
         */
        var shortName: String,
        /**
         * :優先順位
         */
        var priority: Int,
        /**
         * : トピック対象種類
         */
        val type: TabType,
        @SerializedName("icon")
        /**
         * : アイコン画像種類
         */
        val icon: ImageInfo,
        @SerializedName("logo")
        /**
         * : ロゴ画像種類
         */
        val logo: ImageInfo,
        @SerializedName("backgroundImage")
        /**
         * : 背景画像
         */
        val bg: ImageInfo,
        @SerializedName("theme")
        /**
         * :カラー種類
         */
        val color: ColorTheme,
        /**
         * :概要説明
         */
        var description: String,
        var autoDisplay: Boolean,
        var isSubscribe: Boolean
) : Serializable, TabId {

    /**
     * Computed once at construction from the read-only type and id, so it cannot drift. CAMPAIGN
     * and MEDIA tabs prefix their type text, and other types leave the prefix empty, so id 5 of
     * another type gives "-5".
     */
    val topicName: String = "${when (type) {
        TabType.CAMPAIGN, TabType.MEDIA -> type.type
        else -> ""
    }}-${id}"

    /**
     * Appends "-android" to the topic name, so the example above gives "-5-android".
     */
    fun getTopic(): String = "${topicName}-android"
}

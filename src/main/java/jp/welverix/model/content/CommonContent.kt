/*
 * Mutable base for content, with empty-string and current-time defaults. Because it has a no-arg
 * constructor, a Gson parse keeps these defaults for any absent key. createdAt maps to date.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.Date

open class CommonContent : CoreContent, Serializable {
    @SerializedName("uid")
    override var uid: String = ""

    @SerializedName("title")
    override var title: String = ""

    @SerializedName("createdAt")
    override var date: Date = Date()

    @SerializedName("publisher")
    var publisher: String = ""

    @SerializedName("advertiser")
    var advertiser: String = ""
}

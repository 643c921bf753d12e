/*
 * A feed article as parsed from JSON through the serialized names, with a read flag for the list.
 * Both the thumbnail and the essential flag fall back to the first entry of the images list.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName

import java.io.Serializable

import jp.welverix.model.ImageInfo

open class FeedContent: CommonContent(), Readable, Serializable {
    override var markAsRead: Boolean = false
    @SerializedName("tabs") open var tabs: List<Int> = ArrayList()
    @SerializedName("prefectures") open var areas: List<Int> = ArrayList()
    /**
     * Nullable because the parsed images value may be missing; each reader guards it with a
     * null-safe call.
     */
    @SerializedName("images") private var imageInfo: List<ImageInfo>? = ArrayList()
    @SerializedName("contentsType") open var type: ContentType = ContentType.Unknown
    var nativeType: NativeType = NativeType.Unknown
    @SerializedName("description") open var description: String? = ""
    @SerializedName("mobileURL") open var mobileUrl: String? = ""
    @SerializedName("url") open var url: String = ""
    @SerializedName("tweetId")var tweetId: String = ""
    @SerializedName("tweetUser")var tweetUser: String = ""
    @SerializedName("isNative") var isNative: Boolean = false
    @SerializedName("followUp") var followUpContents: List<FeedContent> = emptyList()
    open var isEssential: Boolean = false
        get() {
            // Read from the first image's essential flag, giving false when there are no images or
            // the list is null.
            return this.imageInfo?.firstOrNull()?.essential ?: false
        }
        set(value) { field = value }
    /**
     * An empty string means no thumbnail was set explicitly.
     */
    private var _thUrl: String = ""
    open var thumbnailUrl: String
        get() {
            // A thumbnail set explicitly wins. Otherwise the first image url is used, else an
            // empty string; e.g. with nothing set and images [a, b], the result is a's url.
            if (this._thUrl != "") {
                return this._thUrl
            } else {
                return imageInfo?.firstOrNull()?.url ?: ""
            }
        }
        set(value) { this._thUrl = value }
}

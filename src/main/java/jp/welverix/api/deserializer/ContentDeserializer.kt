/*
 * Serves as the base for the content deserializers, each of which turns a whole response into a
 * list. The feed-based subclasses call convertUnknownNativeType on parsed FeedContent items and
 * use isValidFeedContent as a list filter.
 */
package jp.welverix.api.deserializer

import com.google.gson.JsonDeserializer
import jp.welverix.model.content.Content
import jp.welverix.model.content.ContentType
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.NativeType
import jp.welverix.util.L

/**
 * FeedContentのresponseから必要なデータを取る汎用のコンテンツデシリアライザ
 * <p>
 * 主な機能は
 * (1)  nativeTypeをunknownに変換する
 * (2)  もし存在すればcampaignを取得する
 * (3)  trendがあれば取得する
 * (4)  contentsTypeを加味する
 */
abstract class ContentDeserializer<T : Content> : JsonDeserializer<List<T>> {

    /**
     * NativeTypeがUnknownになったとき対策
     */
    internal fun convertUnknownNativeType(content: FeedContent) {
        // Native type対策
        if (content.nativeType == null) {
            L.w("Unknown Native Type")
            // The item is changed in place, so later code sees Unknown rather than null.
            content.nativeType = NativeType.Unknown
        }
    }

    /**
     * ContentTypeをEnumで持っているのでEnumでnullだったらアプリ側で表示しないようにする
     * URLもnullや空白なら弾く
     * Titleは表示をするのにnullはおかしい（こちらでnullを弾く）
     */
    internal fun isValidFeedContent(content: FeedContent): Boolean {
        // Checks run in order and stop at the first failure, so only that reason is logged; for
        // example, an Unknown type with a blank title logs only the content-type message.
        return when {
            content.type == null -> {
                L.d("Invalid Content(ContentType is null)")
                false
            }

            content.type == ContentType.Unknown -> {
                L.d("Invalid Content(content type is unknown)")
                false
            }

            content.title.isNullOrBlank() -> {
                L.d("Invalid Content(Title null or blank)")
                false
            }

            content.url.isNullOrBlank() -> {
                L.d("Invalid Content(URL null or blank)")
                false
            }

            else -> true
        }
    }
}

/*
 * Holds one ad as a Realm object with raw asset JSON, an option string and frequency caps.
 * initializeAssetMap turns that JSON into typed assets in a map that Realm does not store.
 */
package jp.welverix.ads.infrastructure.realm.entites

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import jp.welverix.ads.domain.AdAsset
import jp.welverix.ads.domain.AdImage
import jp.welverix.ads.domain.AdLink
import jp.welverix.ads.domain.AdText
import jp.welverix.ads.domain.AssetType
import org.json.JSONObject

internal open class AdEntity : RealmObject() {
    @PrimaryKey
    var id: String = ""
    @SerializedName("assets")
    var assets: String = "{}"
    @SerializedName("op")
    var option: String = ""
    @SerializedName("frequency_caps")
    var frequencyCaps: RealmList<FrequencyCapEntity> = RealmList()
    var isAvailable: Boolean = true

    /**
     * Because it is marked Ignore, the map is empty after loading until initializeAssetMap runs.
     */
    @Ignore
    var assetMap: HashMap<String, AdAsset> = HashMap()

    /**
     * Adds to the existing map without clearing it, so running it again overwrites entries that
     * have the same keys.
     */
    internal fun initializeAssetMap() {
        val json = JSONObject(assets)
        val iterator = json.keys()
        val gson = Gson()

        while (iterator != null && iterator.hasNext()) {
            val key = iterator.next()
            val obj = json.getJSONObject(key)
            // Each asset's type field chooses the class that Gson decodes the asset into, and the
            // loop skips keys of unknown type.
            val asset = when (AssetType.fromType(obj.getString("type"))) {
                AssetType.IMAGE -> gson.fromJson(obj.toString(), AdImage::class.java)
                AssetType.TEXT -> gson.fromJson(obj.toString(), AdText::class.java)
                AssetType.LINK -> gson.fromJson(obj.toString(), AdLink::class.java)
                AssetType.UNKNOWN -> continue
            }
            assetMap[key] = asset
        }
    }
}

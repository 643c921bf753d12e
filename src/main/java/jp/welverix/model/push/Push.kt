/*
 * Models a push notification payload whose JSON keys are set by Gson SerializedName annotations,
 * and exposes its url and mobileUrl through the Web interface.
 */
package jp.welverix.model.push

import com.google.gson.annotations.SerializedName

import java.util.Date

import jp.welverix.model.Web
import jp.welverix.model.content.NativeType

/**
 * Every field has a default, so a payload with no title key keeps "WelveRix"; priority holds a raw
 * id that Priority.fromId maps back to a level, and nativeType holds a NativeType name as text.
 */
data class Push(
    @SerializedName("message")
    var message: String = "速報があります",
    @SerializedName("contentsType")
    var type: String = "",
    @SerializedName("uid")
    var id: String = "",
    @SerializedName("topics")
    var topics: ArrayList<String> = ArrayList(),
    @SerializedName("priority")
    var priority: Int = Priority.Accept.id,
    @SerializedName("tabs")
    var tabs: ArrayList<Int> = ArrayList(),
    @SerializedName("imageURL")
    var imageUrl: String = "",
    @SerializedName("mobileURL")
    override var mobileUrl: String = "",
    @SerializedName("url")
    override var url: String = "",
    @SerializedName("createdAt")
    var sentAt: Date = Date(),
    @SerializedName("body")
    var description: String = "",
    @SerializedName("title")
    var title: String = "WelveRix",
    @SerializedName("publisher")
    var publisher: String = "",
    @SerializedName("isNative")
    var isNative: Boolean = false,
    @SerializedName("headerImageURL")
    var headerImageUrl: String = "",
    @SerializedName("nativeType")
    var nativeType: String = NativeType.Unknown.name
) : Web

/*
 * Base type for train service content decoded by Gson, where the JSON "status" key fills type;
 * TrainNativeAppContent copies type, description and publishedAt when it wraps one.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName

import java.io.Serializable
import java.util.ArrayList
import java.util.Date

abstract class TrainContent : CommonContent(), Serializable {

    var markAsRead: Boolean = false

    @SerializedName("status")
    var type: String = ""

    @SerializedName("description")
    var description: String = ""

    @SerializedName("mobileURL")
    var mobileUrl: String? = ""

    @SerializedName("areas")
    var areas: List<Int> = ArrayList()

    @SerializedName("trainCode")
    var trainCode: Int = -1

    @SerializedName("publishedAt")
    var publishedAt: Date = Date()
}

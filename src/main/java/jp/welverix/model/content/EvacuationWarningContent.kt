/*
 * An evacuation warning whose type is read from the situationType key, with a link url.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName

class EvacuationWarningContent : WarningContent() {
    @SerializedName("situationType") override var warningType: WarningType = WarningType.Evacuation
    var url: String = ""
}

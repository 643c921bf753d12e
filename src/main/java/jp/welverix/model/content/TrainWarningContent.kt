/*
 * Train warning decoded from JSON, whose warningType defaults to Train; trainName and status feed
 * TrainNativeAppContent's warning constructor.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName

class TrainWarningContent : WarningContent() {

    @SerializedName("situationType")
    override var warningType: WarningType = WarningType.Train

    @SerializedName("trainName")
    var trainName = ""

    @SerializedName("status")
    var status = ""
}

/*
 * Defines a train line record parsed by Gson, plus a mapping from each line status to a display
 * symbol.
 */
package jp.welverix.model

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class Train(
    @SerializedName("name")
    val name: String,
    @SerializedName("kana")
    val kana: String,
    @SerializedName("code")
    val code: Int,
    @SerializedName("areas")
    val areas: List<Int>
) : Serializable

/**
 * The when covers every TrainStatus, so adding a constant stops compilation until it is given a
 * symbol here.
 */
fun TrainStatus.toEmoji() =
    when (this) {
        TrainStatus.平常運転, TrainStatus.運転再開 -> "\u2b55"
        TrainStatus.運転見合わせ -> "\u274c"
        TrainStatus.列車遅延, TrainStatus.障害発生中, TrainStatus.状況確認中 -> "\u26a0\ufe0f"
        TrainStatus.Blank, TrainStatus.Unknown -> ""
    }

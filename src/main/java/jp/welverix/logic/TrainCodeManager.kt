/*
 * Manages train codes stored as a comma-separated string under TRAIN_CODES, capped at
 * TRAIN_SETTING_COUNT. getReplaceTrainCodePair reads the code in one slot and pairs it with a new
 * code. updateSettingTrainCode uses that pair to add, remove or swap stored codes, and
 * updateSubscribeIfNeeded passes the same pair to PushSubscribeManager. DEFAULT_TRAIN_CODE marks
 * an empty slot, and a pair of equal codes means nothing changes.
 */
package jp.welverix.logic

import android.content.Context
import jp.welverix.logic.topics.PushSubscribeManager
import jp.welverix.model.topics.SubscribeCode
import jp.welverix.model.topics.SubscribeType
import jp.welverix.util.Const
import jp.welverix.util.Const.DEFAULT_TRAIN_CODE
import jp.welverix.util.Const.TRAIN_SETTING_COUNT
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.TrainCodeUtils

class TrainCodeManager(
        private val context: Context
) {

    /**
     * Pads with DEFAULT_TRAIN_CODE or cuts down to TRAIN_SETTING_COUNT. With a count of 3, [5]
     * becomes [5, default, default].
     */
    private fun fulfillTrainCode(codes: List<Int>): List<Int> {
        if (codes.size == TRAIN_SETTING_COUNT) return codes

        return (0 until TRAIN_SETTING_COUNT)
                .map { codes.getOrElse(it, { DEFAULT_TRAIN_CODE }) }
    }

    private fun validationTrainCodes(codes: List<Int>): List<Int> {
        val trainCodes = codes.toMutableList()

        if (trainCodes.size <= TRAIN_SETTING_COUNT) {
            return trainCodes
        } else {
            return trainCodes.take(TRAIN_SETTING_COUNT)
        }
    }

    /**
     * Keeps the first TRAIN_SETTING_COUNT codes and joins them with commas, so [5, 7] gives "5,7"
     * and an empty list gives an empty string.
     */
    private fun validationTrainCodesToIds(codes: List<Int>): String {
        return validationTrainCodes(codes)
                .map { it.toString() }
                .reduceOrNull { acc, code -> acc + "," + code } ?: ""
    }

    fun getReplaceTrainCodePair(index: Int, newCode: Int): Pair<Int, Int> {
        // 設定できる最大個数
        val trainSettingMaxCount = TRAIN_SETTING_COUNT

        // An index out of range returns two default codes, and both update methods treat that pair
        // as no change.
        if (index < 0 || trainSettingMaxCount <= index) {
            return Pair(DEFAULT_TRAIN_CODE, DEFAULT_TRAIN_CODE)
        }

        val codes = getTrainCodesFulfillWithCount()

        // 001,,, などの状態も考慮する
        val preCode = codes.getOrElse(index, { DEFAULT_TRAIN_CODE })

        L.dm("TrainCodeManager#getReplaceTrainCodePair ${preCode}, $newCode")

        return Pair(preCode, newCode)
    }

    /**
     * 設定個数に合わせ、不足分はデフォルトコードで埋める
     */
    fun getTrainCodesFulfillWithCount(): List<Int> {
        val trainCodes = TrainCodeUtils.currentTrainCodes(context)
        return fulfillTrainCode(trainCodes)
    }

    fun updateSettingTrainCode(pair: Pair<Int, Int>) {
        val (preTrain, newTrain) = pair
        val currentTrainCodes = TrainCodeUtils.currentTrainCodes(context)

        when {
            // This case is checked first, so a pair of two defaults never reaches the add branch.
            pair.first == pair.second -> {
                // ignore
                L.dm("TrainCodeManager#updateSettingTrainCode ignore replace codes: $pair")
            }
            preTrain == DEFAULT_TRAIN_CODE -> {
                // An empty slot was filled, so the new code is appended at the end and the list is
                // then cut to TRAIN_SETTING_COUNT.
                val replacedTrainCodes = currentTrainCodes + newTrain
                val ids = validationTrainCodesToIds(replacedTrainCodes)

                PreferenceUtils.saveString(context, Const.StringKeys.TRAIN_CODES, ids)
                L.dm("TrainCodeManager#updateSettingTrainCode default save ids : $ids , codes: $replacedTrainCodes")
            }
            newTrain == DEFAULT_TRAIN_CODE -> {
                // A slot was cleared, so every copy of preTrain is dropped and the codes after it
                // move forward.
                val replacedTrainCodes = ArrayList<Int>()
                currentTrainCodes.forEach { trainCode ->
                    if (trainCode != preTrain) {
                        replacedTrainCodes.add(trainCode)
                    }
                }

                val ids = validationTrainCodesToIds(replacedTrainCodes)

                PreferenceUtils.saveString(context, Const.StringKeys.TRAIN_CODES, ids)
                L.dm("TrainCodeManager#updateSettingTrainCode reduce save ids : $ids , codes: $replacedTrainCodes")
            }
            else -> {
                // Nothing is saved when the old code is not among the stored codes.
                if (!currentTrainCodes.contains(preTrain)) {
                    L.e("TrainCodeManager#updateSettingTrainCode cannot replace: $preTrain to $newTrain, $currentTrainCodes")
                    return
                }

                // Each copy of preTrain is replaced where it stands, and the other codes keep
                // their order.
                val replacedTrainCodes = Array(currentTrainCodes.size) {
                    if (currentTrainCodes.getOrNull(it) == preTrain) {
                        newTrain
                    } else {
                        currentTrainCodes[it]
                    }
                }.toList()

                val ids = validationTrainCodesToIds(replacedTrainCodes)

                PreferenceUtils.saveString(context, Const.StringKeys.TRAIN_CODES, ids)
                L.dm("TrainCodeManager#updateSettingTrainCode default save ids : $ids , codes: $replacedTrainCodes")
            }
        }
    }

    fun updateSubscribeIfNeeded(pair: Pair<Int, Int>) {
        val (preTrain, newTrain) = pair

        if (preTrain == newTrain) {
            L.dm("TrainCodeManager#updateSubscribeIfNeeded not changed replace codes: $pair")
            return
        }

        L.dm("TrainCodeManager#updateSubscribeIfNeeded changed codes: $pair")

        // A single SubscribeCode of type TRAIN carries both the old and the new code.
        PushSubscribeManager(context).ensureCodeChange(
                listOf(SubscribeCode(preTrain, newTrain, SubscribeType.TRAIN)))
    }
}

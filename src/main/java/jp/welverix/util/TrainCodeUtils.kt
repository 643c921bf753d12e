/*
 * Reads the saved list of train codes from preferences, clamps it to the setting limit, and
 * returns it either as codes or as display names.
 */
package jp.welverix.util

import android.content.Context
import jp.welverix.R
import jp.welverix.logic.TrainModuleManager

/**
 * 設定された鉄道路線のコードを扱うためのUtils。
 */

object TrainCodeUtils {

    /**
     * [key]のConst.StringKeys
     * から値を取得するメソッドです
     */
    private fun getTrainCodes(context: Context, key: String): List<Int> {
        val trainsList: List<Int> = PreferenceUtils.loadIntList(context, key)

        // An empty list becomes the single default code, and a list longer than
        // TRAIN_SETTING_COUNT keeps only its first entries.
        when (trainsList.size) {
            0 -> return listOf(Const.DEFAULT_TRAIN_CODE)
            in 1..Const.TRAIN_SETTING_COUNT -> return trainsList
            else -> {
                return trainsList.take(Const.TRAIN_SETTING_COUNT)
            }
        }
    }

    fun currentTrainCodeNames(context: Context): List<String> {
        val trainCodes = getTrainCodes(context, Const.StringKeys.TRAIN_CODES)

        // If the default code is present anywhere in the list, one placeholder name replaces all
        // the names.
        return if (trainCodes.contains(Const.DEFAULT_TRAIN_CODE)) {
            listOf(context.getString(R.string.nothing_train))
        } else {
            TrainModuleManager(context).getTrainsWithCodes(trainCodes).map { it.name }
        }
    }

    fun currentTrainCodes(context: Context) : List<Int> {

        return getTrainCodes(context, Const.StringKeys.TRAIN_CODES)
    }
}

/*
 * Parses a bundled JSON asset of areas and their prefectures, then resolves saved area codes and
 * prefecture lookups against that list. initialize must run before getArea, getAreasSize or
 * getPrefecture, because they read the lateinit list and throw if it is unset.
 */
package jp.welverix.util

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import jp.welverix.model.Area
import jp.welverix.model.Prefecture

object AreaUtils {
    private lateinit var areas: List<Area>

    fun initialize(context: Context) {
        val areaJson = FileUtils.loadAssetsFile(context, "prefectures.json")

        val type = object : TypeToken<List<Area>>() {}.getType()
        areas = Gson().fromJson(areaJson, type)
    }

    fun currentArea(context: Context, default: Int = Const.DEFAULT_AREA_CODE): Int {
        val currentAreaCode = PreferenceUtils.loadInt(context, Const.IntegerKeys.AREA_CODE)
        // A stored 0 and DEFAULT_AREA_CODE both fall back to the caller's default, so passing
        // another default turns an unset area into that code.
        return if (currentAreaCode == 0 || currentAreaCode == Const.DEFAULT_AREA_CODE) default else currentAreaCode
    }

    fun currentAreas(context: Context): ArrayList<Int> {
        val currentAreaCode = PreferenceUtils.loadInt(context, Const.IntegerKeys.AREA_CODE)
        // Unlike currentArea, only 0 is replaced here, and a stored DEFAULT_AREA_CODE is returned
        // as is.
        return arrayListOf(if (currentAreaCode == 0) Const.DEFAULT_AREA_CODE else currentAreaCode)
    }

    fun getArea(index: Int): Area = areas[index]

    fun getAreasSize(): Int = areas.size

    fun getPrefecture(prefectureId: Int): Prefecture {
        // The first match in list order wins.
        areas.forEach { area ->
            area.prefectures.forEach { prefecture ->
                if (prefectureId == prefecture.id) return prefecture
            }
        }
        // If no prefecture matches, the result is a placeholder Prefecture carrying
        // DEFAULT_AREA_CODE rather than null.
        return Prefecture(Const.DEFAULT_AREA_CODE, "未設定")
    }

    fun getPrefecture(prefectureName: String): Prefecture {
        areas.forEach { area ->
            area.prefectures.forEach { prefecture ->
                if (prefectureName == prefecture.name) return prefecture
            }
        }
        return Prefecture(Const.DEFAULT_AREA_CODE, "未設定")
    }
}

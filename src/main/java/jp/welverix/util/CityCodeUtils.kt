/*
 * Reads the saved city code from preferences and turns it into a list of codes, display names, or
 * a single code. The saved value is one string, so the code list holds zero or one entry.
 * currentCityCodeFillCapital falls back to a fixed capital table keyed by prefecture IDs.
 */
package jp.welverix.util

import android.content.Context

import jp.welverix.R
import jp.welverix.logic.CityModuleManager

object CityCodeUtils {
    /**
     * Prefecture IDs 1 through 47 each map to a fixed capital and its code, and any other ID
     * throws IllegalArgumentException.
     */
    private fun getCapitalCity(prefectureId: Int): CapitalCity {
        return when (prefectureId) {
            1 -> CapitalCity("札幌市中央区", "01101")
            2 -> CapitalCity("青森市", "02201")
            3 -> CapitalCity("盛岡市", "03201")
            4 -> CapitalCity("仙台市青葉区", "04101")
            5 -> CapitalCity("秋田市", "05201")
            6 -> CapitalCity("山形市", "06201")
            7 -> CapitalCity("福島市", "07201")
            8 -> CapitalCity("水戸市", "08201")
            9 -> CapitalCity("宇都宮市", "09201")
            10 -> CapitalCity("前橋市", "10201")
            11 -> CapitalCity("さいたま市浦和区", "11107")
            12 -> CapitalCity("千葉市中央区", "12101")
            13 -> CapitalCity("新宿区", "13104")
            14 -> CapitalCity("横浜市中区", "14104")
            15 -> CapitalCity("新潟市中央区", "15103")
            16 -> CapitalCity("富山市", "16201")
            17 -> CapitalCity("金沢市", "17201")
            18 -> CapitalCity("福井市", "18201")
            19 -> CapitalCity("甲府市", "19201")
            20 -> CapitalCity("長野市", "20201")
            21 -> CapitalCity("岐阜市", "21201")
            22 -> CapitalCity("静岡市葵区", "22101")
            23 -> CapitalCity("名古屋市中区", "23106")
            24 -> CapitalCity("津市", "24201")
            25 -> CapitalCity("大津市", "25201")
            26 -> CapitalCity("京都市上京区", "26102")
            27 -> CapitalCity("大阪市中央区", "27128")
            28 -> CapitalCity("神戸市中央区", "28110")
            29 -> CapitalCity("奈良市", "29201")
            30 -> CapitalCity("和歌山市", "30201")
            31 -> CapitalCity("鳥取市", "31201")
            32 -> CapitalCity("松江市", "32201")
            33 -> CapitalCity("岡山市北区", "33101")
            34 -> CapitalCity("広島市中区", "34101")
            35 -> CapitalCity("山口市", "35203")
            36 -> CapitalCity("徳島市", "36201")
            37 -> CapitalCity("高松市", "37201")
            38 -> CapitalCity("松山市", "38201")
            39 -> CapitalCity("高知市", "39201")
            40 -> CapitalCity("福岡市博多区", "40132")
            41 -> CapitalCity("佐賀市", "41201")
            42 -> CapitalCity("長崎市", "42201")
            43 -> CapitalCity("熊本市中央区", "43101")
            44 -> CapitalCity("大分市", "44201")
            45 -> CapitalCity("宮崎市", "45201")
            46 -> CapitalCity("鹿児島市", "46201")
            47 -> CapitalCity("那覇市", "47201")
            else -> throw IllegalArgumentException("引数が範囲外。1から47。 $prefectureId")
        }
    }

    /**
     * A null, empty or whitespace-only saved value gives an empty list; anything else gives a
     * single-element list.
     */
    private fun getCityCodes(context: Context): List<String> {
        val plaintext = PreferenceUtils.loadString(context, Const.StringKeys.CITY_CODE)
        if (plaintext.isNullOrBlank()) return emptyList()

        return listOf(plaintext)
    }

    fun currentCityCodes(context: Context): List<String> {
        return getCityCodes(context)
    }

    fun currentCityCodeFillCapital(context: Context): String {
        var currentCityCode = PreferenceUtils.loadString(context, Const.StringKeys.CITY_CODE)
        // This check uses isNullOrEmpty rather than isNullOrBlank, so a whitespace-only code is
        // returned unchanged instead of being replaced.
        if (currentCityCode.isNullOrEmpty()) {
            val currentArea = PreferenceUtils.loadInt(context, Const.IntegerKeys.AREA_CODE)
            // DEFAULT_AREA_CODE is swapped for AREA_CODE_TOKYO, and a saved area of 27 yields
            // "27128". A stored 0, or any other value outside 1 to 47, makes getCapitalCity throw.
            currentCityCode = getCapitalCity(if (currentArea == Const.DEFAULT_AREA_CODE) Const.AREA_CODE_TOKYO else currentArea).cityCode
        }

        return currentCityCode
    }

    fun currentCityCodeNames(context: Context): List<String> {
        val currentCityCode = getCityCodes(context)

        // When no code is saved, the list holds the nothing_train string instead of being empty,
        // so that case still yields one name.
        return if (currentCityCode.isEmpty()) {
            listOf<String>(context.getString(R.string.nothing_train))
        } else {
            // The names follow the order and count that getCitiesWithCodes returns.
            CityModuleManager(context).getCitiesWithCodes(currentCityCode).map { it.name }
        }
    }
}

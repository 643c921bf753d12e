/*
 * Holds one backend installation record. Only channels is a constructor property, so the
 * data-class equals, hashCode and copy use it alone. App identity, version, Japan locale and the
 * device time zone read at construction are fixed, and the other fields are filled later.
 */
package jp.welverix.model

import java.util.Locale
import java.util.TimeZone

/**
 * バックエンドのinstallationテーブルに格納されるデータ用クラス
 */
data class ParseInstallation(
        var channels: ArrayList<String> = ArrayList<String>()) {

    val appIdentifier: String = "jp.welverix"
    val appVersion = "7.10.0"
    val deviceType: String = "ANDROID"
    val localeIdentifier: String = Locale.JAPAN.toString()
    val timeZone: String = TimeZone.getDefault().id
    var appName: String = ""
    var uuId: String = ""
    var instanceId: String = ""
    var gender: String = ""
    var age: String = ""
    val areas: ArrayList<Int> = ArrayList<Int>()
    val trainCodes: ArrayList<Int> = ArrayList<Int>()
    val schedules: ArrayList<String> = ArrayList<String>()
    val cities: ArrayList<String> = ArrayList<String>()
    val tabs: ArrayList<Int> = ArrayList<Int>()
}

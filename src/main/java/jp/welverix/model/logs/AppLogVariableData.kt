/*
 * Holds user values that AppLog copies into each event's user section.
 */
package jp.welverix.model.logs

class AppLogVariableData {
    var uuid: String = ""
    var adId: String? = null
    var isEnableAdId = false
    var gender: String? = null
    var age: String? = null
}

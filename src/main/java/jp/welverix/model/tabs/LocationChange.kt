/*
 * Lets a feed hold area and city codes and update both together.
 */
package jp.welverix.model.tabs

interface LocationChange {

    var currentAreaCode: Int
    var currentCityCodes: String

    fun locationChange(areaCode: Int, cityCode: String)
}

/*
 * Pairs a city name with its code, which is kept as a string so leading zeros such as "01101"
 * survive.
 */
package jp.welverix.util

data class CapitalCity(val cityName: String, val cityCode: String)

/*
 * Combines an ad id and measure into one "adId:measure" key.
 */
package jp.welverix.ads.services

import jp.welverix.ads.domain.FrequencyMeasure

data class FrequencyPrimaryId(val adId: String, val measure: FrequencyMeasure) {
    val primaryId: String = "$adId:${measure.measureAsString}"
}

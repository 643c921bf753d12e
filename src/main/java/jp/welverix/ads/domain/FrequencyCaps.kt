/*
 * Holds the impression cap and the click cap picked from an ad entity's cap list. Either one is
 * null when the list has no entry for that measure.
 */
package jp.welverix.ads.domain

import jp.welverix.ads.infrastructure.realm.entites.AdEntity
import jp.welverix.ads.infrastructure.realm.entites.FrequencyCapEntity

data class FrequencyCaps internal constructor(
    internal val impressionCap: FrequencyCapEntity?,
    internal val clickCap: FrequencyCapEntity?
) {
    companion object {
        internal fun create(adEntity: AdEntity): FrequencyCaps {
            return FrequencyCaps(
                adEntity.frequencyCaps.find {
                    it.measureAsString == FrequencyMeasure.IMPRESSION.measureAsString
                },
                adEntity.frequencyCaps.find {
                    it.measureAsString == FrequencyMeasure.CLICK.measureAsString
                }
            )
        }
    }
}

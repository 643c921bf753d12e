/*
 * Bundles an ad with its frequency caps and recorded events.
 */
package jp.welverix.ads.domain

data class FrequencySet internal constructor(
    val ad: Ad,
    val caps: FrequencyCaps,
    val events: FrequencyEvents
)

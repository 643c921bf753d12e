/*
 * Pairs the impression event record and the click event record, and either may be null.
 */
package jp.welverix.ads.domain

import jp.welverix.ads.infrastructure.realm.entites.FrequencyEventEntity

data class FrequencyEvents internal constructor(
    internal val impression: FrequencyEventEntity?,
    internal val click: FrequencyEventEntity?
)

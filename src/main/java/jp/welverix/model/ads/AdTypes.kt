/*
 * Ad network kinds that tag each AdContent with its source.
 */
package jp.welverix.model.ads

enum class AdTypes {
    Xwire,
    AdMob,
    Facebook,
    Dummy
}

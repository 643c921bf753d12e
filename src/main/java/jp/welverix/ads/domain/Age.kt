/*
 * Age brackets, each named by its upper bound, plus one open top bracket.
 */
package jp.welverix.ads.domain

enum class Age {
    UNDER_19,
    UNDER_24,
    UNDER_29,
    UNDER_34,
    UNDER_39,
    UNDER_44,
    UNDER_49,
    OVER_50
}

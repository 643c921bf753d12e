/*
 * Three gender options: male, female and other.
 */
package jp.welverix.ads.domain

enum class Gender {
    MALE,
    FEMALE,
    OTHER
}

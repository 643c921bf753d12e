/*
 * Names background work; each name keys one unique WorkManager request.
 */
package jp.welverix.ads.services

enum class Job {
    LOG
}

/*
 * Contract for turning a list of LogEntity records into one payload string; LogSender uses the
 * JsonLinesFormatter implementation.
 */
package jp.welverix.ads.modules

import jp.welverix.ads.infrastructure.realm.entites.LogEntity

interface LogFormatter {
    fun formatLogs(logEntities: List<LogEntity>): String
}

/*
 * Formats a batch of log entities as JSON Lines, one object per entity written by
 * LogEntitySerializer, then Base64-encodes the whole text into one string.
 */
package jp.welverix.ads.modules

import android.util.Base64

import com.google.gson.Gson
import com.google.gson.GsonBuilder

import jp.welverix.ads.infrastructure.realm.entites.LogEntity

open class JsonLinesFormatter : LogFormatter {
    private fun encode64(text: String): String =
            Base64.encode(text.toByteArray(), Base64.NO_WRAP).toString(Charsets.UTF_8)

    /**
     * serializeNulls keeps null fields such as uid as explicit nulls, and HTML escaping is off so
     * characters like < and & stay literal. Subclasses may override this.
     */
    internal open fun createGson(): Gson =
            GsonBuilder()
                .serializeNulls()
                .disableHtmlEscaping()
                .registerTypeAdapter(LogEntity::class.java, LogEntitySerializer)
                .create()

    private fun json(gson: Gson, logEntity: LogEntity): String = gson.toJson(logEntity)

    override fun formatLogs(logEntities: List<LogEntity>): String {
        val gson: Gson = createGson()
        // One Gson serves the whole batch, and lines are joined with \n plus a trailing \n. For
        // example, two entities give "{…}\n{…}\n", which NO_WRAP encodes without line breaks.
        return "${logEntities.map { json(gson, it) }.joinToString("\n")}\n".run {
            encode64(this)
        }
    }
}

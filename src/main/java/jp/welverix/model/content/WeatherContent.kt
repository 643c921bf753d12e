/*
 * Wraps today's weather; createDummy builds a placeholder with empty strings and "--" values.
 */
package jp.welverix.model.content

data class WeatherContent(val today: Today) : Content {
    companion object {
        fun createDummy(): WeatherContent {
            return WeatherContent(Today(Summary("", "", listOf(), "--", "--", "--")))
        }
    }
}

/*
 * Formats times and dates with Joda-Time, trims address and train-keyword text, and converts maps
 * to and from tab-separated key:value text, with LTSVBuilder parsing a seed, collecting puts and
 * joining them back.
 */
package jp.welverix.util

import java.util.Date
import java.util.regex.Pattern
import jp.welverix.model.GrandDateTime
import org.joda.time.DateTime
import org.joda.time.Duration

object StringUtils {

    /**
     * Blank input becomes a lone colon, so the text always holds at least one key:value separator.
     */
    private fun ensureLTSVFormat(ltsv: String): String = ltsv.takeUnless(String::isBlank)?.trim() ?: ":"

    /**
     * 現在より前の時刻の差を07:46のような時刻ではなく、「30分前」「一時間前」「一日前」で返すUtil
     */
    fun formatHumanizedDiff(start: Long, end: Long = GrandDateTime.date.time): String {

        val duration = Duration(start, end)

        // Checked from the largest unit down, each truncating: 90 minutes gives 1時間前, 47 hours
        // gives 1日前, and under 60 seconds gives たった今.
        return when {
            duration.standardHours >= 24 -> "${duration.standardDays}日前"
            duration.standardMinutes >= 60 -> "${duration.standardHours}時間前"
            duration.standardSeconds >= 60 -> "${duration.standardMinutes}分前"
            else -> "たった今"
        }

    }

    /**
     * キーと値のセットを渡されたらLTSVの文字列の形にするヘルパーメソッドです。
     */
    fun <T> createLTSVText(map: Map<String, T>): String {
        // Values are written with toString and nothing is escaped, so a tab in a value or a colon
        // in a key will not survive parseLTSVText.
        return map.entries.joinToString("\t") { "${(it.key)}:${it.value}" }
    }


    //住所から都道府県を正規表現で抜き出す
    @Suppress("unused")
    fun extractPrefecture(addressLine: String): String {
        val pattern = Pattern.compile("([^市区町村]{2}[都道府県]|[^市区町村]{3}県)")

        return pattern.matcher(addressLine).apply {
            // This return leaves extractPrefecture itself, so no match yields an empty string
            // before group is reached.
            if (!find()) return ""
        }.group(0)

    }

    /**
     * 渡されたミリ秒の時刻から現在までの差を日数で返す
     */
    fun formatDateDiff(start: Long): Int {
        val end: Long = DateTime().millis

        val duration = Duration(start, end)
        // Whole days, truncated: a start 36 hours ago gives 1.
        return duration.standardDays.toInt()

    }

    fun formatNativeDateString(date: Date): String {
        val dateTime = DateTime(date)
        return dateTime.toString("M月d日 H:mm")
    }

    fun formatTrainKeyWord(keyWord: String): String {

        val bracketPos = keyWord.indexOf("[")
        val parenthesesPos = keyWord.indexOf("(")

        if (bracketPos == -1 && parenthesesPos == -1) {
            return keyWord
        }

        // Cuts at whichever bracket comes first, e.g. 山手線(外回り)[快速] gives 山手線.
        return when {
            bracketPos == -1 -> keyWord.substring(0, parenthesesPos)
            parenthesesPos == -1 -> keyWord.substring(0, bracketPos)
            else -> keyWord.substring(0, minOf(parenthesesPos, bracketPos))
        }
    }

    /**
     * LTSVの文字列をHashMapに変換するメソッドです。
     */
    fun parseLTSVText(ltsv: String): HashMap<String, String> {
        // Duplicate keys keep the last value, and a segment without a colon makes the two-part
        // destructuring throw.
        return ensureLTSVFormat(ltsv).split("\t").associate { label ->
            // 値にコロンが含まれていても切り捨てないよう、最初のコロンだけで分ける
            label.split(":", limit = 2).let { (key, value) ->
                key to value
            }
        } as HashMap<String,String>
    }

    class LTSVBuilder(seed: String = "") {

        private val map = if (seed.isBlank()) hashMapOf<String, String>() else parseLTSVText(seed)

        fun build() = ensureLTSVFormat(createLTSVText(map))

        fun put(key: String, value: String): LTSVBuilder {
            map[key] = value
            return this
        }

    }
}

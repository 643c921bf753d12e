/*
 * Describes feed and lifeline section headers, giving each constant a title, an icon and a title
 * color, plus an optional description resource and an optional label resource. The icon lookup and
 * the title lookup are exhaustive when expressions with no else branch, so adding a constant will
 * not compile until both handle it. The other lookups fall back through else. Only the TREND title
 * depends on runtime state: the automatic-time setting and the current hour.
 */
package jp.welverix.model.content.section

import android.content.Context
import jp.welverix.R
import jp.welverix.util.SettingUtils
import org.joda.time.DateTime

enum class HeaderSection {
    TOP,
    TREND,
    ENTERTAINMENT,
    GOURMET,
    SPORTS,
    BREAKING,
    EVACUATION,
    EARTHQUAKE,
    SUBSCRIBE_TRAIN,
    PREFECTURE_TRAIN;

    /**
     * Passes the current hour of day (0 to 23, from a fresh Joda DateTime in the default time
     * zone) to SettingUtils.getTimeZoneSetting. The result then picks a time-of-day trend title.
     * This when has no else branch, so every TimeZone value must appear here. OTHER falls back to
     * the plain trend title.
     */
    private fun getTrendSectionTitleResource(): Int {
        return when (SettingUtils.getTimeZoneSetting(DateTime().hourOfDay)) {
            SettingUtils.TimeZone.MORNING -> R.string.feed_index_section_title_trend_morning
            SettingUtils.TimeZone.NOON -> R.string.feed_index_section_title_trend_noon
            SettingUtils.TimeZone.EVENING -> R.string.feed_index_section_title_trend_evening
            SettingUtils.TimeZone.NIGHT -> R.string.feed_index_section_title_trend_night
            SettingUtils.TimeZone.OTHER -> R.string.feed_index_section_title_trend
        }
    }

    /**
     * Only TOP has a description. Every other constant returns null, which callers must handle.
     */
    fun getSectionDescriptionResource(): Int? {
        return when (this) {
            TOP -> R.string.feed_index_section_description_top
            else -> null
        }
    }

    fun getSectionIconResource(): Int {
        return when (this) {
            TOP -> R.drawable.icn_common_sectionheader_main
            TREND -> R.drawable.icn_common_sectionheader_topic
            ENTERTAINMENT -> R.drawable.icn_index_entertainment
            GOURMET -> R.drawable.icn_index_gourmet
            SPORTS -> R.drawable.icn_index_sports
            BREAKING -> R.drawable.ic_icn_sectionheader_breaking
            EVACUATION -> R.drawable.ic_icn_sectionheader_evacuation
            EARTHQUAKE -> R.drawable.ic_icn_sectionheader_earthquake
            SUBSCRIBE_TRAIN -> R.drawable.ic_icn_sectionheader_train
            PREFECTURE_TRAIN -> R.drawable.ic_icn_sectionheader_area
        }
    }

    /**
     * Only SUBSCRIBE_TRAIN carries a label resource; every other constant yields null.
     */
    fun getSectionLabelResource(): Int? {
        return when (this) {
            SUBSCRIBE_TRAIN -> R.string.train_setting
            else -> null
        }
    }

    /**
     * First resolves a string resource id for the constant, then loads it once through the
     * context, so each branch only has to pick an id.
     */
    fun getSectionTitleText(context: Context): String {
        val stringResource = when (this) {
            TOP -> R.string.feed_index_section_title_top
            TREND -> {
                // The time-of-day title is used only when SettingUtils.enabledAutoTime returns
                // true for this context's content resolver. Otherwise TREND gets the generic trend
                // title, the same one that TimeZone.OTHER yields.
                if (SettingUtils.enabledAutoTime(context.contentResolver)) {
                    getTrendSectionTitleResource()
                } else {
                    R.string.feed_index_section_title_trend
                }
            }
            ENTERTAINMENT -> R.string.feed_index_section_title_entertainment
            GOURMET -> R.string.feed_index_section_title_gourmet
            SPORTS -> R.string.feed_index_section_title_sports
            BREAKING -> R.string.breaking_section_header
            EVACUATION -> R.string.lifeline_section_title_evacuation
            EARTHQUAKE -> R.string.lifeline_section_title_earthquake
            SUBSCRIBE_TRAIN -> R.string.lifeline_section_title_subscribe_train
            PREFECTURE_TRAIN -> R.string.lifeline_section_title_prefecture_train
        }
        return context.getString(stringResource)
    }

    /**
     * BREAKING uses R.color.breaking_red; every other header uses R.color.key.
     */
    fun getSectionTitleTextColorResource(): Int {
        return when (this) {
            BREAKING -> R.color.breaking_red
            else -> R.color.key
        }
    }
}

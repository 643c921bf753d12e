/*
 * Lists the lifeline alert categories that are shown with a large title, and resolves each one to
 * its localized title. EVACUATION and EARTHQUAKE reuse the same string resources as the matching
 * HeaderSection constants.
 */
package jp.welverix.model.content.section

import android.content.Context
import jp.welverix.R

enum class LargeTitleSection {
    EVACUATION,
    EARTHQUAKE,
    WEATHER_WARNING,
    TYPHOON,
    DOWNPOUR,
    FLOOD,
    LANDSLIDE,
    TORNADO,
    VOLCANO,
    TSUNAMI;

    /**
     * Each branch loads its string directly from the context. The when is exhaustive and has no
     * else branch, so a newly added constant will not compile until it is given a title here.
     */
    fun getSectionTitleText(context: Context): String {
        return when (this) {
            EVACUATION -> context.getString(R.string.lifeline_section_title_evacuation)
            EARTHQUAKE -> context.getString(R.string.lifeline_section_title_earthquake)
            WEATHER_WARNING -> context.getString(R.string.lifeline_section_title_weather_warning)
            TYPHOON -> context.getString(R.string.lifeline_section_title_typhoon)
            DOWNPOUR -> context.getString(R.string.lifeline_section_title_downpour)
            FLOOD -> context.getString(R.string.lifeline_section_title_flood)
            LANDSLIDE -> context.getString(R.string.lifeline_section_title_landslide)
            TORNADO -> context.getString(R.string.lifeline_section_title_tornado)
            VOLCANO -> context.getString(R.string.lifeline_section_title_volcano)
            TSUNAMI -> context.getString(R.string.lifeline_section_title_tsunami)
        }
    }
}

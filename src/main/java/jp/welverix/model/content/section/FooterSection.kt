/*
 * Defines three footer sections. All of them return the same footer caption string, and each maps
 * to a tab id. TREND and TREND_FOOTER both resolve to the Schedule tab, and BREAKING resolves to
 * the Breaking tab.
 */
package jp.welverix.model.content.section

import android.content.Context
import jp.welverix.R
import jp.welverix.model.tabs.Tab

enum class FooterSection {
    TREND,
    TREND_FOOTER,
    BREAKING;

    fun getSectionTitleText(context: Context): String? {
        return context.getString(R.string.section_footer_text)
    }

    fun getTabId(): Int {
        return when (this) {
            TREND -> Tab.Schedule.id
            TREND_FOOTER -> Tab.Schedule.id
            BREAKING -> Tab.Breaking.id
        }
    }
}

/*
 * Maps the single JMA body section to its localized title string from app resources.
 */
package jp.welverix.model.content.section

import android.content.Context
import jp.welverix.R

enum class BodySection {
    JMA;

    fun getSectionTitleText(context: Context): String? {
        return when (this) {
            JMA -> context.getString(R.string.lifeline_section_body_jma_title)
        }
    }
}

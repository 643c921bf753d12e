/*
 * Maps the two small section headers, lifeline and flash news, to localized titles by choosing a
 * resource id and then loading it.
 */
package jp.welverix.model.content.section

import android.content.Context
import jp.welverix.R

enum class SubHeaderSection {
    LIFELINE,
    FLASH_NEWS;

    fun getSectionTitleText(context: Context): String {
        val stringResource = when (this) {
            LIFELINE -> R.string.lifeline_section_small_header_title
            FLASH_NEWS -> R.string.breaking_section_small_header_title
        }
        return context.getString(stringResource)
    }
}

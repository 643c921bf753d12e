/*
 * Builds the train status title. UNSET formats a caution string using the given integer as its
 * argument, while NO_DELAY ignores that argument.
 */
package jp.welverix.model.content.section

import android.content.Context
import jp.welverix.R

enum class TrainSection {
    UNSET,
    NO_DELAY;

    fun getSectionTitleText(context: Context, integer:Int?): String {
        return when (this) {
            UNSET -> context.getString(R.string.lifeline_section_train_caution_text, integer)
            NO_DELAY -> context.getString(R.string.lifeline_section_train_clearly_status_text)
        }
    }
}

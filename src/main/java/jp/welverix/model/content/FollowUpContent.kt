/*
 * Packages an article's follow-up items under its title for display, with each item's read state
 * first refreshed from the stored read ids.
 */
package jp.welverix.model.content

import android.content.Context

import java.io.Serializable

import jp.welverix.logic.AlreadyReadManager

data class FollowUpContent(
        val title: String,
        val contents: ArrayList<FeedContent>
): Serializable {
    companion object {
        fun createAlreadyReadContent(context: Context, content: FeedContent): FollowUpContent {
            val readManager = AlreadyReadManager(context)
            val readIds = readManager.fetchMarkAsReadIds()

            // This updates the follow-up objects in place. The list copied below holds these same
            // objects, so the flags show through both.
            content.followUpContents.forEach {
                it.markAsRead = readIds.contains(it.uid)
            }

            return FollowUpContent(
                content.title,
                ArrayList(content.followUpContents)
            )
        }
    }
}

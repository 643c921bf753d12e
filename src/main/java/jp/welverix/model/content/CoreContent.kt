/*
 * Read-only identity shared by content: uid, title and date.
 */
package jp.welverix.model.content

import java.util.Date

interface CoreContent : Content {
    val uid: String
    val title: String
    val date: Date
}

/*
 * Creates an app content in the 通知 placement from a uid, title, date and topics. The secondary
 * constructors copy those values from an AppContent, any CommonContent, or a push. Only the push
 * path keeps its topics; the others pass an empty list.
 */
package jp.welverix.model.content

import java.util.Date

import jp.welverix.model.push.Push

class LaunchAppContent(
        uid: String,
        title: String,
        date: Date,
        topics: List<String>
) : AppContent(uid,
        title,
        date,
        topics,
        Placement.通知) {
    constructor(appContent: AppContent) : this(appContent.uid,
            appContent.title,
            appContent.date,
            emptyList())
    constructor(commonContent: CommonContent): this(commonContent.uid,
            commonContent.title,
            commonContent.date,
            emptyList())
    constructor(push: Push): this(push.id,
            push.message,
            push.sentAt,
            push.topics)
}

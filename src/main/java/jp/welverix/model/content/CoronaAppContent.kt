/*
 * AppContent for corona items, always placed as 通知. It can be built from fields, another
 * AppContent, a CommonContent or a Push.
 */
package jp.welverix.model.content

import java.util.Date

import jp.welverix.model.push.Push

class CoronaAppContent(uid: String, title: String, date: Date, topics: List<String>)
    : AppContent(uid, title, date, topics, Placement.通知) {

    /**
     * Copying from an AppContent drops its topics, leaving the list empty.
     */
    constructor(appContent: AppContent) : this(
        uid = appContent.uid,
        title = appContent.title,
        date = appContent.date,
        topics = emptyList()
    ) {}

    constructor(commonContent: CommonContent) : this(
        uid = commonContent.uid,
        title = commonContent.title,
        date = commonContent.date,
        topics = emptyList()
    ) {}

    /**
     * Of the secondary constructors, only this Push path keeps topics.
     */
    constructor(push: Push) : this(
        uid = push.id,
        title = push.message,
        date = push.sentAt,
        topics = push.topics
    ) {}
}

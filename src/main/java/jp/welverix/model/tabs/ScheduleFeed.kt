/*
 * Builds the GET request and parser for the schedule tab, fetching the general feed when no topic
 * is given and otherwise the schedule for the topic's hour code.
 */
package jp.welverix.model.tabs

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import jp.welverix.api.deserializer.FeedContentDeserializer
import jp.welverix.model.GetRequestInfo
import jp.welverix.model.RequestInfo
import jp.welverix.model.graphql.ScheduleQuery
import jp.welverix.model.topics.ScheduleTopic
import jp.welverix.util.Const

class ScheduleFeed(page: Int = 0, val topic: ScheduleTopic?) : SingleFeed(page) {

    override val tabId: TabId = object : TabId {
        override val id: Int = Tab.Schedule.id
    }

    /**
     * A private page cap, separate from the maxPageSize that MultiFeed declares, because this feed
     * extends SingleFeed.
     */
    private val maxPageSize: Int = 3
    override val query: ScheduleQuery = ScheduleQuery()

    override fun createGson(): Gson =
            GsonBuilder().setDateFormat(Const.DATE_FORMAT_ISO_8601)
                    .registerTypeAdapter(List::class.java, FeedContentDeserializer())
                    .create()

    override fun createServerQueries(): List<RequestInfo> {
        // Pages above 3 send an empty parameter map. The page number does not otherwise change the
        // query.
        return if (currentPage > maxPageSize) {
            listOf(GetRequestInfo(HashMap()))
        } else {
            // The topic is a read-only property, so after the null check it is smart-cast and its
            // hour code can be read directly.
            listOf(GetRequestInfo(if (topic == null) query.feed() else query.schedule(topic.scheduleHourCode)))
        }
    }
}

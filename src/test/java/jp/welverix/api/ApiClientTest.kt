package jp.welverix.api

import jp.welverix.Host
import jp.welverix.model.graphql.NewsTabQuery
import jp.welverix.model.tabs.TabType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    /** The URL the tab fetcher's service calls: its own https base without the setting, the local server's with it. */
    @Test
    fun baseUrlFollowsTheServerSetting() {
        val url = {
            ApiClient.build("https://api.service.example/", NewsTabFetchService::class.java)
                .fetchNewsTabs(NewsTabQuery().content(TabType.all())).request().url.toString().substringBefore('?')
        }
        System.clearProperty("welverix.server")
        assertEquals("https://api.service.example/v1/graphql", url())
        Host().use { host -> assertEquals(host.server.baseUrl() + "v1/graphql", url()) }
    }
}

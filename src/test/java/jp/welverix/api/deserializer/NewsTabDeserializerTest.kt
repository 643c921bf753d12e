package jp.welverix.api.deserializer

import android.app.Application
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NewsTabDeserializerTest {
    private fun tab(id: Int, type: String) =
        """{"id":$id,"fullName":"t$id","shortName":"t$id","priority":$id,"type":"$type","description":"",
           "autoDisplay":true,"isSubscribe":false}"""

    @Test
    fun dropsPushHistoryAndTrainTabsAndKeepsServerOrder() {
        val json = """{"data":{"tabs":[${tab(0, "PRESET")},${tab(Tab.PushHistory.id, "PRESET")},
            ${tab(7, "MEDIA")},${tab(Tab.Train.id, "PRESET")},${tab(5, "CAMPAIGN")}]}}"""
        val type = object : TypeToken<List<NewsTab>>() {}.type
        val gson = GsonBuilder().registerTypeAdapter(type, NewsTabDeserializer()).create()
        val tabs: List<NewsTab> = gson.fromJson(json, type)
        assertEquals(listOf(0, 7, 5), tabs.map { it.id })
        assertEquals(listOf(TabType.PRESET, TabType.MEDIA, TabType.CAMPAIGN), tabs.map { it.type })
    }
}

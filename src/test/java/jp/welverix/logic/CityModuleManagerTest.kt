package jp.welverix.logic

import android.content.Context
import android.content.ContextWrapper
import io.realm.Realm
import io.realm.RealmConfiguration
import jp.welverix.Host
import jp.welverix.model.databases.RealmCity
import jp.welverix.model.databases.modules.CityRealmModule
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CityModuleManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Start-up (MyApplication) fills city.realm from cities.json on a background thread. */
    private fun filledAtStartUp(): CityModuleManager = CityModuleManager(app).also { manager ->
        Host().use { host -> host.waitUntil { manager.getCitiesWithCodes(listOf("13203")).isNotEmpty() } }
    }

    @Test
    fun citySearchesOverTheFilledDatabase() {
        val manager = filledAtStartUp()
        val search = { keyword: String -> manager.getRealm().use { manager.instantSearch(it, 13, keyword).map { city -> city.code } } }
        // Tokyo's cities sorted by kana; the keyword matches kana or name, inside the prefecture only.
        assertEquals(listOf("13113", "13104", "13102", "13101", "13201", "13103", "13203"), search(""))
        assertEquals(listOf("13103"), search("みなと"))
        assertEquals(listOf("13103"), search("港"))
        assertEquals(listOf("13102"), search("中央区"))

        assertEquals(listOf("函館市", "新宿区"), manager.getCitiesWithCodes(listOf("13104", "01202", "99999")).map { it.name }.sorted())
        assertEquals("", manager.getCityFromCode("99999").code)
    }

    /** A city.realm stored by an older version is migrated when the manager opens it. */
    @Test
    fun olderStoredVersionsAreMigrated() {
        filledAtStartUp()
        // Another device's files dir, holding city.realm at an older schema version.
        fun older(name: String) = object : ContextWrapper(app) {
            override fun getApplicationContext(): Context = this
            override fun getFilesDir(): File = File(app.filesDir, name).apply { mkdirs() }
        }
        fun store(context: Context, version: Long, vararg cities: RealmCity) {
            Realm.init(context)
            val config = RealmConfiguration.Builder().name("city.realm").modules(CityRealmModule()).schemaVersion(version).build()
            Realm.getInstance(config).use { realm -> realm.executeTransaction { cities.forEach(it::insert) } }
        }

        // 1 → 2: 篠山市 becomes 丹波篠山市, other cities stay.
        val v1 = older("v1")
        store(v1, 1, RealmCity("28221", "篠山市", "ささやまし", 28), RealmCity("13104", "新宿区", "しんじゅくく", 13))
        val renamed = CityModuleManager(v1).getCityFromCode("28221")
        assertEquals(listOf("丹波篠山市", "たんばささやまし"), listOf(renamed.name, renamed.kana))
        assertEquals("新宿区", CityModuleManager(v1).getCityFromCode("13104").name)

        // 0 → 2: the selected old Nakagawa town code moves to the city's code, and the cities are dropped.
        val v0 = older("v0")
        PreferenceUtils.saveString(app, Const.StringKeys.CITY_CODE, "40305")
        store(v0, 0, RealmCity("40305", "那珂川町", "なかがわまち", 40))
        assertEquals("", CityModuleManager(v0).getCityFromCode("40305").code)
        assertEquals(listOf("40231"), CityCodeUtils.currentCityCodes(app))
    }
}

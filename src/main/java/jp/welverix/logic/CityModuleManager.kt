/*
 * Provides a Realm database of cities, filled once from a bundled JSON asset and then queried by
 * prefecture and keyword, by code or by locality. createIfNeeded fills the database only when it
 * holds no RealmCity rows. A migration upgrading from schema 0 moves a saved selection of the old
 * Nakagawa town code to the city code and clears the city table. One upgrading from schema 1
 * renames Tanba-Sasayama. getConfig and getRealm only defer to the RealmBuiltInModuleManager
 * defaults, and Realm.init runs at construction.
 */
package jp.welverix.logic

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import io.realm.Case
import io.realm.DynamicRealm
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration

import jp.welverix.R
import jp.welverix.model.City
import jp.welverix.model.databases.RealmCity
import jp.welverix.model.databases.RealmPrefecture
import jp.welverix.model.databases.modules.CityRealmModule
import jp.welverix.util.CityCodeUtils
import jp.welverix.util.Const
import jp.welverix.util.FileUtils
import jp.welverix.util.PreferenceUtils

class CityModuleManager(val context: Context): RealmBuiltInModuleManager<RealmCity> {
    val CITY_CODE_NAKAGHAWA_TOWN = "40305"
    val CITY_CODE_NAKAGHAWA_CITY = "40231"
    val tanbaSasayamaCity = City("28221", "丹波篠山市", "たんばささやまし", 28)

    /**
     * Rewrites the saved city selection when a code has changed. Only the first saved code is
     * checked, and it is written back as the single saved code even when it does not match the old
     * one.
     */
    class CityCodeManager(val context: Context) {
        fun updateCityCodeForNakagawa(pair: Pair<String, String>) {
            val oldCode = pair.first
            val newCode = pair.second
            if (oldCode == newCode) {
                return
            }

            val currentSelectedCityCodes = CityCodeUtils.currentCityCodes(context)
            // With no saved code there is nothing to move, so nothing is written.
            val currentSelectedCityCode = currentSelectedCityCodes.firstOrNull() ?: return
            val updateCode = when(currentSelectedCityCode) {
                oldCode -> newCode
                else -> currentSelectedCityCode
            }
            PreferenceUtils.saveString(context, Const.StringKeys.CITY_CODE, updateCode)
        }
    }

    private fun updateCityName(realm: DynamicRealm, city: City) {
        // Runs inside a migration on the dynamic schema, and visits every RealmCity row. Only the
        // row whose code matches gets the new name and kana.
        realm.schema.get("RealmCity")
                .transform { dynamicRealmObject ->
                    val code = dynamicRealmObject.getString("code")
                    if (code == city.code) {
                        dynamicRealmObject.setString("name", city.name)
                        dynamicRealmObject.setString("kana", city.kana)
                    }

                }
    }

    override public fun getConfig(): RealmConfiguration {
        return super.getConfig()
    }

    override val fileName: String = "city.realm"

    override val module: Any = CityRealmModule()

    override fun getRealm(): Realm {
        return super.getRealm()
    }

    override fun instantSearch(realm: Realm, prefectureCode: Int, keyword: String): List<RealmCity> {
        // An empty keyword lists every city in the prefecture. Otherwise the keyword may match
        // either the kana or the name, and the group keeps the prefecture filter applied to both.
        val query = when (keyword.isEmpty()) {
            true -> realm.where(RealmCity::class.java)
                    .equalTo("prefectureCode", prefectureCode)

            false -> realm.where(RealmCity::class.java)
                    .equalTo("prefectureCode", prefectureCode)
                    .beginGroup()
                    .contains("kana", keyword)
                    .or()
                    .contains("name", keyword)
                    .endGroup()
        }
        return query.findAllSorted("kana")
    }

    override fun createData(realm: Realm) {
        val jsonString = FileUtils.loadAssetsFile(context, "cities.json")
        // The TypeToken keeps the ArrayList element type through erasure. The JSON is nested by
        // prefecture, and each city takes its prefectureCode from its parent's code string, so a
        // non-numeric code throws NumberFormatException.
        val type = object : TypeToken<ArrayList<RealmPrefecture>>() {}.type
        val cities = Gson().fromJson<ArrayList<RealmPrefecture>>(jsonString, type)
        // use closes the realm once the transaction ends, including the realm that createIfNeeded
        // passes in.
        realm.use({
            it.executeTransaction(object : Realm.Transaction {
                override fun execute(realm: Realm) {
                    cities.forEach { prefecture ->
                        prefecture.cities.forEach { city ->
                            city.prefectureCode = prefecture.code.toInt()
                            realm.insert(city)
                        }
                    }
                }
            })
        })
    }

    override fun createIfNeeded() {
        val realm = getRealm()
        val count = realm.where(RealmCity::class.java)
                .count()

        // Any existing row means the data is already built. The realm is closed here because only
        // createData closes it on the other path.
        if (count != 0L) {
            realm.close()
            return
        }

        createData(realm)
    }

    override val schemaVersion: Long = 2L

    /**
     * Each migrate call runs only the branch for its exact oldVersion, so an upgrade from 0 skips
     * the rename. It leaves the city table empty, and createIfNeeded then reloads it from the
     * asset.
     */
    override val migration = object : RealmMigration {
        override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
            // Schema 0: move a selection of the old Nakagawa town code to the new city code
            if (oldVersion == 0L) {
                CityCodeManager(context).updateCityCodeForNakagawa(Pair(CITY_CODE_NAKAGHAWA_TOWN, CITY_CODE_NAKAGHAWA_CITY))
                realm.delete("RealmCity")
            }
            // Schema 1: update the name and reading of Tanba-Sasayama
            if (oldVersion == 1L) {
                updateCityName(realm, tanbaSasayamaCity)
            }
        }

        // Any RealmMigration counts as equal to this one.
        override fun equals(other: Any?): Boolean {
            return other is RealmMigration
        }
    }

    init {
        Realm.init(context)
    }

    /**
     * A code with no match yields a placeholder City with an empty code and kana, the
     * nothing_train string as its name and Const.DEFAULT_AREA_CODE. The return from inside use
     * still closes the realm.
     */
    fun getCityFromCode(cityCode: String): City {
        val realm = getRealm()
        realm.use({
            val realmCity = it.where(RealmCity::class.java)
                    .equalTo("code", cityCode)
                    .findFirst()

            return realmCity?.let {
                City(it.code, it.name, it.kana, it.prefectureCode)
            } ?: City("", context.getString(R.string.nothing_train), "", Const.DEFAULT_AREA_CODE)
        })
    }

    fun getCitiesFromLocality(locality: String): List<City> {
        getRealm().use {
            // The locality is matched as a case-sensitive substring of the name, so one locality
            // can give several cities.
            val realmResults = it.where(RealmCity::class.java)
                    .contains("name", locality, Case.SENSITIVE)
                    .findAll()
            if (realmResults.isEmpty()) {
                return emptyList()
            }
            return realmResults.map {
                City(it.code, it.name, it.kana, it.prefectureCode)
            }
        }
    }

    fun getCitiesWithCodes(cityCodes: List<String>): List<City> {
        val realm = getRealm()

        return realm.use {
            val realmCity = it.where(RealmCity::class.java)
                    .`in`("code", cityCodes.toTypedArray())
                    .findAll()

            realmCity.map {
                City(it.code, it.name, it.kana, it.prefectureCode)
            }
        }
    }
}

/*
 * Describes the bundled train Realm (file name, module, schema version 4, TrainMigration) and
 * fills its RealmTrain table from the trains.json asset when the table is empty. createIfNeeded
 * counts rows and hands its open realm to createData, which parses the JSON with Gson and writes
 * every train in one transaction. The code lookups each open and close their own realm and return
 * plain Train copies. instantSearch instead queries a realm the caller owns.
 */
package jp.welverix.logic

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.realm.Realm
import io.realm.RealmResults
import jp.welverix.R
import jp.welverix.model.Train
import jp.welverix.model.databases.RealmTrain
import jp.welverix.model.databases.modules.TrainRealmModule
import jp.welverix.util.Const
import jp.welverix.util.FileUtils
import jp.welverix.util.TrainCodeUtils

class TrainModuleManager(val context: Context) :
    RealmBuiltInModuleManager<RealmTrain> {
    override val fileName: String = "train.realm"
    override val module: Any = TrainRealmModule()
    /**
     * TrainMigration picks its steps by comparing oldVersion against 0 through 3, so steps for a
     * future version bump go in its migrate.
     */
    override val schemaVersion: Long = 4
    override val migration: TrainMigration = TrainMigration(context)

    init {
        // Initialising Realm in the constructor means any later getRealm call on this instance
        // runs after Realm.init.
        Realm.init(context)
    }

    private fun convertToAreas(it: RealmTrain): List<Int> = it.areas.map { it.code }

    override fun createData(realm: Realm) {
        val string = FileUtils.loadAssetsFile(context, "trains.json")
        val type = object : TypeToken<ArrayList<Train>>() {}.type
        val trains = Gson().fromJson<ArrayList<Train>>(string, type)
        // use closes the realm it was given once the transaction ends, so the realm passed in
        // cannot be used by the caller afterwards.
        realm.use {
            it.executeTransaction {
                trains.forEach { train ->
                    val realmTrain = it.createObject(RealmTrain::class.java)
                    realmTrain.setup(train)
                    it.copyToRealm(realmTrain)
                }
            }
        }
    }

    override fun createIfNeeded() {
        getRealm().also { realm ->
            realm.where(RealmTrain::class.java).count().also { count ->
                if (count != 0L) {
                    // When rows exist, the realm is closed here and the function returns; only an
                    // empty table goes on to createData, which closes the realm itself.
                    return realm.close()
                }
            }
            this.createData(realm)
        }
    }

    /**
     * An unknown code yields a placeholder: the nothing_train string as name, empty kana,
     * DEFAULT_TRAIN_CODE and no areas.
     */
    fun getTrainWithCode(code: Int): Train = getRealm().use { realm ->
        realm.where(RealmTrain::class.java)
            .equalTo("code", code)
            .findFirst()?.let { train ->
                Train(
                    name = train.name,
                    kana = train.kana,
                    code = train.code,
                    areas = convertToAreas(train)
                )
            } ?: Train(
            name = context.getString(R.string.nothing_train),
            kana = "",
            code = Const.DEFAULT_TRAIN_CODE,
            areas = listOf()
        )
    }

    /**
     * With no matching codes, an empty list is returned; the result is not reordered to follow
     * trainCodes.
     */
    fun getTrainsWithCodes(trainCodes: List<Int>): List<Train> = getRealm().use { realm ->
        realm.where(RealmTrain::class.java)
            .`in`("code", trainCodes.toTypedArray())
            .let { realmQuery ->
                when (realmQuery.count()) {
                    0L -> listOf()
                    else -> realmQuery.findAll().map { train ->
                        Train(
                            name = train.name,
                            kana = train.kana,
                            code = train.code,
                            areas = convertToAreas(train)
                        )
                    }
                }
            }
    }

    /**
     * Matches keyword as a substring of kana or name, leaves out codes from
     * TrainCodeUtils.currentTrainCodes and sorts by kana.
     */
    override fun instantSearch(realm: Realm, i: Int, keyword: String): List<RealmTrain> {
        var query = realm.where(RealmTrain::class.java)
        if (keyword.isNotEmpty()) {
            // The group keeps the OR together, so the later not-in applies to the whole keyword
            // match.
            query = query.beginGroup()
                .contains("kana", keyword)
                .or()
                .contains("name", keyword)
                .endGroup()
        }
        val codes = TrainCodeUtils.currentTrainCodes(context)
        if (codes.isNotEmpty()) {
            query = query.not().`in`("code", codes.toTypedArray())
        }
        val sortedTrains: RealmResults<RealmTrain> = query.findAllSorted("kana")
        if (keyword.isEmpty()) {
            // With no keyword, live RealmResults bound to the caller's realm are returned;
            // otherwise filter builds a new list.
            return sortedTrains
        }
        // Rows with codes at or below DEFAULT_TRAIN_CODE appear only in keyword-free listings.
        return sortedTrains.filter {
            it.code > Const.DEFAULT_TRAIN_CODE
        }
    }

}

/*
 * Reads and trims ad-related Realm data (mutes, ad collections and frequency events) and opens
 * Realm instances from a RealmConfig. The query methods use the Realm the caller passes in.
 * realm() returns the instance given to inject when there is one. Otherwise it checks the target
 * directory and builds a RealmConfiguration before opening the Realm.
 */
package jp.welverix.ads.modules

import io.realm.Case
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.exceptions.RealmException
import io.realm.internal.Util
import java.io.File
import jp.welverix.ads.domain.Ad
import jp.welverix.ads.domain.FrequencyCaps
import jp.welverix.ads.domain.FrequencyEvents
import jp.welverix.ads.domain.FrequencyMeasure
import jp.welverix.ads.domain.FrequencySet
import jp.welverix.ads.domain.Mute
import jp.welverix.ads.domain.WelveRixAdsMuteThisAdReason
import jp.welverix.ads.infrastructure.realm.entites.AdCollectionEntity
import jp.welverix.ads.infrastructure.realm.entites.FrequencyEventEntity
import jp.welverix.ads.infrastructure.realm.entites.MuteEntity
import jp.welverix.ads.services.AdFrequencyService
import jp.welverix.ads.services.FrequencyPrimaryId

object RealmWrapper: RealmInterface() {

  /**
   * Returns all mutes after trimming the store to at most MUTE_LIMIT_COUNT entries, deleting the
   * earliest-expiring ones first. Mutes that share the cut-off's expiresIn are deleted too, so
   * fewer than the limit may remain.
   */
  override fun ensureMutes(realm: Realm): List<Mute> {
    val muteList = realm.where(MuteEntity::class.java).findAllSorted("expiresIn")
    if (muteList.size > MUTE_LIMIT_COUNT) {
      // Drop every mute that expires no later than the first one past the limit
      val muteLastEntity = muteList[muteList.size - MUTE_LIMIT_COUNT - 1]
      val expiredMutes = realm.where(MuteEntity::class.java)
              .lessThanOrEqualTo("expiresIn", muteLastEntity.expiresIn)
              .findAll()
      // The deletion runs in its own write transaction, after the read queries above.
      realm.beginTransaction()
      expiredMutes.deleteAllFromRealm()
      realm.commitTransaction()
    }
    // Re-queried after the deletion with no sort applied, so the returned list is not ordered by
    // expiresIn.
    val validMuteList = realm.where(MuteEntity::class.java).findAll()
    return validMuteList
            .map {
              Mute(
                      id = it.id,
                      reason = WelveRixAdsMuteThisAdReason(it.reason),
                      expiresIn = it.expiresIn
              )
            }
  }

  /**
   * The placement match is case-sensitive. Only the first match is returned, and null when nothing
   * matches.
   */
  override fun getAdCollection(realm: Realm, placementId: String): AdCollectionEntity? {
    val results = realm.where(AdCollectionEntity::class.java)
            .equalTo("placementId", placementId, Case.SENSITIVE)
            .findAll()
    return results.firstOrNull()
  }


  /**
   * Returns the stored event for this ad and measure. If none is stored but the ad has a cap for
   * the same measure, it builds a new event that expires at ad.timestamp plus the service's expiry
   * span. It returns null when neither exists.
   */
  override fun getFrequencyEvent(realm: Realm, ad: Ad, measure: FrequencyMeasure): FrequencyEventEntity? {

    val original = ad.originalData

    val frequencyPrimaryId = FrequencyPrimaryId(original.id, measure)

    val frequencyEvent = realm.where(FrequencyEventEntity::class.java)
            .equalTo("primaryId", frequencyPrimaryId.primaryId, Case.SENSITIVE)
            .findFirst()


    return frequencyEvent ?: original.frequencyCaps.firstOrNull {
      it.measureAsString == measure.measureAsString
    }?.let {
        FrequencyEventEntity.create(
                frequencyPrimaryId,
                ad.timestamp + AdFrequencyService.adExpiresIn(ad, measure)
        )
    }
  }

  /**
   * Either event may be null when nothing is stored for that measure. The caps come from the ad's
   * original data.
   */
  override fun getFrequencySet(realm: Realm, ad: Ad): FrequencySet {

    val impressionsFrequency = realm.where(FrequencyEventEntity::class.java)
            .equalTo("primaryId", FrequencyPrimaryId(ad.originalData.id, FrequencyMeasure.IMPRESSION).primaryId, Case.SENSITIVE)
            .findFirst()

    val clicksFrequency = realm.where(FrequencyEventEntity::class.java)
            .equalTo("primaryId", FrequencyPrimaryId(ad.originalData.id, FrequencyMeasure.CLICK).primaryId, Case.SENSITIVE)
            .findFirst()

    val frequencyCaps = FrequencyCaps.create(ad.originalData)

    val events = FrequencyEvents(impressionsFrequency, clicksFrequency)

    return FrequencySet(ad, frequencyCaps, events)
  }


  /**
   * Most mutes ensureMutes keeps.
   */
  const val MUTE_LIMIT_COUNT = 100

  /**
   * When set, realm() returns this for an InMemoryRealmConfig instead of opening a new instance.
   */
  var inMemoryRealm: Realm? = null

  internal lateinit var defaultDirectory: File

  /// factory

  private var injectRealm: Realm? = null

   /**
    * A missing directory is created. A null directory fails the require check. A directory that is
    * a file, cannot be created or is not writable throws IllegalArgumentException.
    */
   fun <T : Any> realm(realmConfig: RealmConfig<out T>): Realm {
    injectRealm?.let { return it }

    val builder = RealmConfiguration.Builder()
    val dir = realmConfig.directoryPath
    require(dir != null) { "Non-null 'dir' required." }
    if (dir.isFile) {
      throw IllegalArgumentException("'dir' is a file, not a directory: ${dir.absolutePath}.")
    }
    if (!dir.exists()) {
      if (!dir.mkdirs()) {
        throw IllegalArgumentException("Could not create the specified directory: ${dir.absolutePath}.")
      }
    }

    if (!dir.canWrite()) {
      throw IllegalArgumentException("Realm directory is not writable: ${dir.absolutePath}.")
    }
    builder.directory(dir)
    builder.name(realmConfig.fileName)
    builder.modules(realmConfig.module)
    builder.schemaVersion(realmConfig.schemaVersion)

    // A store whose ordinal is 1 gets an in-memory configuration.
    if (realmConfig.store.ordinal == 1) {
      if (Util.isEmptyString(null)) {
        builder.inMemory()
      } else {
        throw RealmException("Realm can not use in-memory configuration if asset file is present.")
      }
    }

    val configuration = builder.build()

    return when (realmConfig) {
      is InMemoryRealmConfig -> inMemoryRealm ?: Realm.getInstance(configuration)
      else -> Realm.getInstance(configuration)
    }
  }

  /**
   * After this call, every realm() call returns this instance and ignores its configuration.
   */
  internal fun inject(realm: Realm) {
    injectRealm = realm
  }
}

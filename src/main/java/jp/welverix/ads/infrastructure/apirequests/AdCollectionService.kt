/*
 * Declares the Retrofit call that fetches a placement's ads, which the converter decodes into an
 * AdCollectionEntity.
 */
package jp.welverix.ads.infrastructure.apirequests

import jp.welverix.ads.infrastructure.realm.entites.AdCollectionEntity
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface AdCollectionService {

    /**
     * Retrofit omits null query arguments, so hash, age and gender are optional.
     */
    @GET("placements/{placementId}/ads")
    fun fetch(
        @Path("placementId") placementId: String,
        @Query("hash") hash: Int? = null,
        @Query("age") age: String? = null,
        @Query("gender") gender: String? = null
    ): Call<AdCollectionEntity>
}

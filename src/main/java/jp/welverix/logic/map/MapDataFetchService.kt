/*
 * Declares the Retrofit GET calls for three GeoJSON map layers and for map stats, as suspend
 * functions. Each call returns the Response so that callers can check the HTTP status.
 */
package jp.welverix.logic.map

import jp.welverix.model.map.FacilityGeoJSON
import jp.welverix.model.map.IncidentGeoJSON
import jp.welverix.model.map.MapStats
import jp.welverix.model.map.UserPostGeoJSON
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface MapDataFetchService {
    /**
     * Each layer call sends before and after as query parameters.
     */
    @GET("facilities")
    suspend fun fetchFacilities(@Query("before") before: Int, @Query("after") after: Int): Response<FacilityGeoJSON>
    @GET("incidents")
    suspend fun fetchIncidents(@Query("before") before: Int, @Query("after") after: Int): Response<IncidentGeoJSON>
    @GET("posts")
    suspend fun fetchPosts(@Query("before") before: Int, @Query("after") after: Int): Response<UserPostGeoJSON>
    /**
     * Calling without an argument still sends prefecture_code=0.
     */
    @GET("stats")
    suspend fun fetchStats(@Query("prefecture_code") prefectureCode: Int = 0): Response<MapStats>
}

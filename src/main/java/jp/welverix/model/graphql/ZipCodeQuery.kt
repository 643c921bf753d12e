/*
 * Wraps the given list, under the zip code key, into variables and a request body for the city
 * lookup.
 */
package jp.welverix.model.graphql

import okhttp3.RequestBody

class ZipCodeQuery : GraphQLQuery {
    fun create(cityCodes: List<String>): RequestBody {
        val variables = GraphQLVariableBuilder.create()
            .with(QueryKey.ZIP_CODES, cityCodes)
            .build()

        return createRequestBody(zipCodeQuery, variables)
    }
}

/*
 * Builds the request body for a train status query, sending the same train codes both to select
 * those trains and to exclude them from the city-based result.
 */
package jp.welverix.model.graphql

import okhttp3.RequestBody

class TrainQuery : GraphQLQuery {
    fun feed(trainCodes: List<Int>, cityCode: String): RequestBody {
        val variables = GraphQLVariableBuilder.create()
            .with(QueryKey.TRAIN_CODES, trainCodes)
            .with(QueryKey.CITY_CODES, listOf(cityCode))
            .with(QueryKey.REMOVE_TRAIN_CODES, trainCodes)
            .build()
        return createRequestBody("$trainQuery${this.queryFragmentTrain()}", variables)
    }
}

/*
 * Builds the request for one city's lifeline view. A single query fetches today's weather summary
 * plus evacuation, earthquake, warning, downpour, flood, landslide and tornado items for that
 * city. It also fetches typhoon, volcano and tsunami items, which take no city argument. Unlike
 * the map-returning queries, this one returns an OkHttp RequestBody via createRequestBody.
 */
package jp.welverix.model.graphql

import okhttp3.RequestBody

private val lifelineQuery = """
  query Query(${'$'}city: String!) {
    weather: weather(city: ${'$'}city) {
      today {
        summary {
          date
          images
          description
          precipitationProbability
          maxTemp
          minTemp
        }
      }
    }
    evacuation: evacuation(city: ${'$'}city) {
      ...contentsFields
    }
    earthquake: earthquake(city: ${'$'}city) {
      ...contentsFields
    }
    warning: weatherWarning(city: ${'$'}city) {
      ...contentsFields
    }
    typhoon: typhoon {
      ...contentsFields
    }
    downpour: downpour(city: ${'$'}city) {
      ...contentsFields
    }
    flood: flood(city: ${'$'}city) {
      ...contentsFields
    }
    landslide: landslide(city: ${'$'}city) {
      ...contentsFields
    }
    tornado: tornado(city: ${'$'}city) {
      ...contentsFields
    }
    volcano: volcano {
      ...contentsFields
    }
    tsunami: tsunami {
      ...contentsFields
    }
  }
""".trimIndent()

class LifelineQuery : GraphQLQuery {
    fun lifeline(
            cityCode: String
    ): RequestBody {
        // The city code is the only variable the query declares and is sent as a plain string.
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.CITY, cityCode)
                .build()

        return createRequestBody(
                lifelineQuery + queryFragmentContent(),
                variables
        )
    }
}

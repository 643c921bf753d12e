/*
 * GraphQL text for two aliased train status queries that share the trainFields fragment, which
 * callers must append.
 */
package jp.welverix.model.graphql

internal val trainQuery = """
query Query(${'$'}trainCodes: [Int!]!, ${'$'}removeTrainCodes: [Int!]!, ${'$'}cities: [String!]!) {
  withTrainCodes: trainStatus(trainCodes: ${'$'}trainCodes) {
    ...trainFields
  }
  withPrefectures: trainStatus(removeTrainCodes: ${'$'}removeTrainCodes, cities: ${'$'}cities) {
    ...trainFields
  }
}""".trimIndent()

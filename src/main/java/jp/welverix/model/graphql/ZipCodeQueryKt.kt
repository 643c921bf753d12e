/*
 * GraphQL text mapping zip codes to city codes, aliasing code as cityCode.
 */
package jp.welverix.model.graphql

internal val zipCodeQuery = """
    query Query(${'$'}zipCodes: [String!]!) {
      cityCodes(zipCodes: ${'$'}zipCodes) {
        cityCode: code
      }
    }
""".trimIndent()

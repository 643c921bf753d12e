/*
 * Builds an OkHttp RequestBody asking for the subscriptions of one instance id; the query field
 * has no selection set, so no fragment text is appended.
 */
package jp.welverix.model.graphql

import okhttp3.RequestBody

private val query = """
  query Query(${'$'}instanceId: String!) {
    subscriptions(instanceId: ${'$'}instanceId)
  }
""".trimIndent()

class SubscriptionQuery : GraphQLQuery {

    fun createRequest(
            instanceId: String
    ): RequestBody {
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.INSTANCE_ID, instanceId)
                .build()

        return createRequestBody(
                query,
                variables
        )
    }
}

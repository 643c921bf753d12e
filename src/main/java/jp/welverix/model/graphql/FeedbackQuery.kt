/*
 * Builds the JSON request body for the createFeedback mutation, which sends the feedback text
 * along with a user agent and a uuid.
 */
package jp.welverix.model.graphql

import okhttp3.RequestBody

private val query: String = """
    |mutation Query(${'$'}os: OS!, ${'$'}text: String!, ${'$'}userAgent: String!, ${'$'}uuid: String!) {
    |  createFeedback(os: ${'$'}os, text: ${'$'}text, userAgent: ${'$'}userAgent, uuid: ${'$'}uuid) {
    |    ok
    |  }
    |}
                """.trimMargin()

class FeedbackQuery : GraphQLQuery {

    // Fixes the OS variable to ANDROID. Unlike the query classes, this returns a ready RequestBody
    // from createRequestBody instead of a map.
    fun requestBody(text: String, userAgent: String, uuid: String): RequestBody {
        val variables = GraphQLVariableBuilder.Builder()
                .with(MutationKey.OS, "ANDROID")
                .with(MutationKey.TEXT, text)
                .with(MutationKey.USER_AGENT, userAgent)
                .with(MutationKey.UUID, uuid)
                .build()
        return createRequestBody(query, variables)
    }
}

/*
 * Builds a request for the feed related to one content uid, sending the uid as the only variable
 * together with the query and its content fragments.
 */
package jp.welverix.model.graphql

private val contentQuery = """
  query Query(${'$'}uid: String!) {
    feed: relativeFeed(uid:${'$'}uid) {
      ...contentsFields
    }
  }
""".trimIndent()

class RelatedContentQuery : GraphQLQuery {

    fun content(
            uid: String
    ): HashMap<String, String> {
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.UID, uid)
                .build()

        return createHashMap(
                contentQuery + queryFragmentContent(),
                variables
        )
    }
}

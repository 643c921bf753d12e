package jp.welverix.model.graphql

/**
 * The inline fragments are needed because followUp is selected per concrete type; only Article,
 * Tweet and NativeContents items get their follow-ups, each with the shared content fields.
 */
private val query = """
  query Query(${'$'}prefectures:[Int!]!, ${'$'}tabIds:[Int!]!, ${'$'}limit:Int!, ${'$'}offset:Int!) {
    feed: feed(prefectures:${'$'}prefectures, tabIds:${'$'}tabIds, limit:${'$'}limit, offset:${'$'}offset) {
      ...contentsFields
      ... on Article {
        followUp {
          ...contentsFields
        }
      }
      ... on Tweet {
        followUp {
          ...contentsFields
        }
      }
      ... on NativeContents {
        followUp {
          ...contentsFields
        }
      }
    }
  }
""".trimIndent()

/**
 * Builds a paged feed request whose items also carry their follow-up items, joined with the
 * content fragments through createHashMap.
 */
class SequenceQuery : GraphQLQuery {

    fun feed(
            tabIds: List<Int>,
            prefectures: List<Int>,
            offset: Int = 0,
            limit: Int = 20
    ): HashMap<String, String> {
        // The variables are identical to those of MediaQuery.feed; only the query text differs.
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.TAB_IDS, tabIds)
                .with(QueryKey.PREFECTURES, prefectures)
                .with(QueryKey.LIMIT, limit)
                .with(QueryKey.OFFSET, offset)
                .build()

        return createHashMap(
                query + queryFragmentContent(),
                variables
        )
    }
}

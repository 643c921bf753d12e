/*
 * Builds a paged feed request for caller-chosen tabs and prefectures, joining the query with the
 * content fragments and JSON variables through createHashMap.
 */
package jp.welverix.model.graphql

private val query = """
  query Query(${'$'}prefectures:[Int!]!, ${'$'}tabIds:[Int!]!, ${'$'}limit:Int!, ${'$'}offset:Int!) {
    feed: feed(prefectures:${'$'}prefectures, tabIds:${'$'}tabIds, limit:${'$'}limit, offset:${'$'}offset) {
      ...contentsFields
    }
  }
""".trimIndent()

class MediaQuery : GraphQLQuery {

    fun feed(
            tabIds: List<Int>,
            prefectures: List<Int>,
            offset: Int = 0,
            limit: Int = 20
    ): HashMap<String, String> {
        // Keys come out sorted as limit, offset, prefectures, tabIds; the defaults give offset 0
        // and limit 20.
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

/*
 * Builds the GraphQL request map for a feed filtered by tab ids and prefectures and paged by
 * offset and limit.
 */
package jp.welverix.model.graphql

/**
 * Reads algorithmFeed rather than feed, while declaring the same four variables that
 * CampaignQuery's feedQuery uses.
 */
private val query: String = """
    |query Query(${'$'}prefectures: [Int!]!, ${'$'}tabIds: [Int!]!, ${'$'}limit: Int!, ${'$'}offset: Int!) {
    |  feed: algorithmFeed(prefectures: ${'$'}prefectures, tabIds: ${'$'}tabIds, limit: ${'$'}limit, offset: ${'$'}offset) {
    |    ...contentsFields
    |  }
    |}
                """.trimMargin()

class CategoryQuery : GraphQLQuery {
    fun feed(tabIds: List<Int>, prefectures: List<Int>, offset: Int = 0, limit: Int = 20) : HashMap<String, String> {
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.TAB_IDS, tabIds)
                .with(QueryKey.PREFECTURES, prefectures)
                .with(QueryKey.LIMIT, limit)
                .with(QueryKey.OFFSET, offset)
                .build()
        return createHashMap(query + this.queryFragmentContent(), variables)
    }
}

/*
 * Builds GraphQL request maps for tab feeds filtered by tab ids and prefectures. feed returns the
 * items only. feedWithBanner also fetches one tab's details and banner in the same request. Both
 * methods go through GraphQLVariableBuilder and createHashMap, and each appends exactly the
 * fragments its query text spreads.
 */
package jp.welverix.model.graphql

/**
 * Combines a tab lookup by single id, including its banner link, text and image, with the same
 * feed selection as feedQuery, so a single round trip returns both.
 */
private val bannerQuery: String = """
    |query Query(${'$'}id: Int!, ${'$'}prefectures:[Int!]!, ${'$'}tabIds:[Int!]!, ${'$'}limit:Int!, ${'$'}offset:Int!) {
    |  tab: tab(id: ${'$'}id) {
    |    ...tabsFields
    |    banner {
    |      url
    |      text
    |      image {
    |        url
    |      }
    |    }
    |  }
    |  feed: feed(prefectures:${'$'}prefectures, tabIds:${'$'}tabIds, limit:${'$'}limit, offset:${'$'}offset) {
    |    ...contentsFields
    |  }
    |}
            """.trimMargin()

private val feedQuery: String = """
    |query Query(${'$'}prefectures:[Int!]!, ${'$'}tabIds:[Int!]!, ${'$'}limit:Int!, ${'$'}offset:Int!) {
    |  feed: feed(prefectures:${'$'}prefectures, tabIds:${'$'}tabIds, limit:${'$'}limit, offset:${'$'}offset) {
    |    ...contentsFields
    |  }
    |}
                """.trimMargin()

class CampaignQuery : GraphQLQuery {

    // The defaults ask for limit 20 at offset 0, and both id lists go out unchanged.
    fun feed(tabIds: List<Int>, prefectures: List<Int>, offset: Int = 0, limit: Int = 20): HashMap<String, String> {
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.TAB_IDS, tabIds)
                .with(QueryKey.PREFECTURES, prefectures)
                .with(QueryKey.LIMIT, limit)
                .with(QueryKey.OFFSET, offset)
                .build()
        return createHashMap(feedQuery + this.queryFragmentContent(), variables)
    }

    // Precondition: tabIds must hold at least one entry, because first() throws
    // NoSuchElementException on an empty list before any request is built.
    fun feedWithBanner(tabIds: List<Int>, prefectures: List<Int>, offset: Int = 0, limit: Int = 20): HashMap<String, String> {
        // The single tab id is the first of tabIds, while the full list still goes out as tabIds.
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.ID, tabIds.first())
                .with(QueryKey.TAB_IDS, tabIds)
                .with(QueryKey.PREFECTURES, prefectures)
                .with(QueryKey.LIMIT, limit)
                .with(QueryKey.OFFSET, offset)
                .build()
        // Both fragments are required here, since bannerQuery spreads tabsFields in the tab field
        // and contentsFields in the feed field.
        return createHashMap(bannerQuery + this.queryFragmentTabs() + this.queryFragmentContent(), variables)
    }
}

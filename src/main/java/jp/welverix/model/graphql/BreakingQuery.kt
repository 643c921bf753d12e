/*
 * Builds GraphQL request maps for two feeds. breaking reads the feed field, filtered by cities and
 * a period, and flash reads the flash field, filtered by prefectures. Each method fills a
 * GraphQLVariableBuilder and then joins its query text with the shared contentsFields fragment
 * through createHashMap.
 */
package jp.welverix.model.graphql

import jp.welverix.model.tabs.Tab

/**
 * Besides the item fields, this query also asks for each item's followUp on Article, Tweet and
 * NativeContents, and every one of them reuses the single contentsFields fragment.
 */
private val breakingQuery: String = """
    |query Query(${'$'}tabIds: [Int]!, ${'$'}cities: [String!]!, ${'$'}limit: Int!, ${'$'}offset: Int!, ${'$'}period: Int!) {
    |  push: feed(tabIds:${'$'}tabIds, cities: ${'$'}cities, limit: ${'$'}limit, offset: ${'$'}offset, period: ${'$'}period) {
    |    ...contentsFields
    |    ... on Article {
    |      followUp {
    |        ...contentsFields
    |      }
    |    }
    |    ... on Tweet {
    |      followUp {
    |        ...contentsFields
    |      }
    |    }
    |    ... on NativeContents {
    |      followUp {
    |        ...contentsFields
    |      }
    |    }
    |  }
    |}
            """.trimMargin()

private val flashQuery: String = """
    |query Query(${'$'}tabs: [Int!]!, ${'$'}prefectures: [Int!]!, ${'$'}limit: Int!, ${'$'}offset: Int!) {
    |  feed: flash(tabs:${'$'}tabs, prefectures: ${'$'}prefectures, limit: ${'$'}limit, offset: ${'$'}offset) {
    |    ...contentsFields
    |  }
    |}
                """.trimMargin()

class BreakingQuery : GraphQLQuery {

    // Always sends exactly one tab id, Tab.PushHistory.id, so callers pick only the cities and the
    // paging. With the defaults it asks for limit 20 at offset 0 and period 21600.
    fun breaking(cities: List<String>, offset: Int = 0, limit: Int = 20, period: Int = 21600): HashMap<String, String> {
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.TAB_IDS, listOf(Tab.PushHistory.id))
                .with(QueryKey.CITY_CODES, cities)
                .with(QueryKey.LIMIT, limit)
                .with(QueryKey.OFFSET, offset)
                .with(QueryKey.PERIOD, period)
                .build()
        return createHashMap(breakingQuery + this.queryFragmentContent(), variables)
    }

    // Sends Tab.Breaking.id as the only tab, under QueryKey.TABS rather than the TAB_IDS key that
    // breaking uses, and sends no period variable because flashQuery declares none.
    fun flash(prefectures: List<Int>, offset: Int = 0, limit: Int = 20): HashMap<String, String> {
        val variables = GraphQLVariableBuilder.create()
            .with(QueryKey.TABS, listOf(Tab.Breaking.id))
            .with(QueryKey.PREFECTURES, prefectures)
            .with(QueryKey.LIMIT, limit)
            .with(QueryKey.OFFSET, offset)
            .build()
        return createHashMap(flashQuery + this.queryFragmentContent(), variables)
    }
}

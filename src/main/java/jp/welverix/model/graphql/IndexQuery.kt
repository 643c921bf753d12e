/*
 * Builds request maps for the home screen: headline items, the first feed page with topic and
 * campaign sections, later feed pages, and warnings. Each method encodes its arguments as JSON
 * variables through GraphQLVariableBuilder. It then appends the fragment definitions its query
 * spreads and passes both to createHashMap from GraphQLQuery.
 */
package jp.welverix.model.graphql

import jp.welverix.model.tabs.Tab

/**
 * Each query spreads named fragments, so its text is only valid GraphQL once the matching fragment
 * definitions are appended.
 */
val headlineQuery = """
  query Query(${'$'}prefectures: [Int!]!) {
    breaking: headline(prefectures:${'$'}prefectures) {
      ...contentsFields
    }
  }
""".trimIndent()

/**
 * First page only: besides the paged feed it fetches topicFeed and campaignFeed, so it needs both
 * the content and the campaign fragments.
 */
private val mainQuery = """
  query Query(${'$'}tabIds: [Int!]!, ${'$'}prefectures: [Int!]!, ${'$'}limit: Int!, ${'$'}offset: Int!) {
    feed: algorithmFeed(tabIds:${'$'}tabIds, prefectures:${'$'}prefectures, limit:${'$'}limit ,offset:${'$'}offset) {
      ...contentsFields
    }
    topicFeed: topicFeed {
      ...contentsFields
    }
    campaign: campaignFeed {
      ...campaignFields
    }
  }
""".trimIndent()

/**
 * Same feed selection as mainQuery without the topic and campaign sections, so later pages do not
 * fetch those again.
 */
private val pagingQuery = """
  query Query(${'$'}tabIds: [Int!]!, ${'$'}prefectures: [Int!]!, ${'$'}limit: Int!, ${'$'}offset: Int!) {
    feed: algorithmFeed(tabIds:${'$'}tabIds, prefectures:${'$'}prefectures, limit:${'$'}limit ,offset:${'$'}offset) {
      ...contentsFields
    }
  }
""".trimIndent()

/**
 * The variable is named cities to match QueryKey.CITY_CODES, whose keyName is cities.
 */
val warningsQuery = """
  query Query(${'$'}cities: [String!]!, ${'$'}trainCodes: [Int!]!) {
    warnings(trainCodes:${'$'}trainCodes, cities:${'$'}cities) {
      level
      situationType
      contents {
        ...warningsFields
      }
    }
  }
""".trimIndent()

class IndexQuery : GraphQLQuery {

    // An empty prefectures list is still sent as an empty JSON array, because the builder drops
    // only null values.
    fun breaking(prefectures: List<Int>): HashMap<String, String> {
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.PREFECTURES, prefectures)
                .build()

        return createHashMap(
                headlineQuery + queryFragmentContent(),
                variables
        )
    }

    fun firstFeed(
            prefectures: List<Int>,
            offset: Int = 0,
            limit: Int = 20
    ): HashMap<String, String> {
        // The tab list is fixed to the Overall tab; with prefectures [13] and the defaults, the
        // JSON is {"limit":20,"offset":0,"prefectures":[13],"tabIds":[Overall id]}.
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.TAB_IDS, listOf(Tab.Overall.id))
                .with(QueryKey.PREFECTURES, prefectures)
                .with(QueryKey.LIMIT, limit)
                .with(QueryKey.OFFSET, offset)
                .build()

        return createHashMap(
                mainQuery + queryFragmentContent() + queryFragmentCampaign(),
                variables
        )
    }

    fun pagingFeed(
            prefectures: List<Int>,
            offset: Int = 0,
            limit: Int = 20
    ): HashMap<String, String> {
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.TAB_IDS, listOf(Tab.Overall.id))
                .with(QueryKey.PREFECTURES, prefectures)
                .with(QueryKey.LIMIT, limit)
                .with(QueryKey.OFFSET, offset)
                .build()

        // Only the feed is selected here, so the campaign fragment is not appended.
        return createHashMap(
                pagingQuery + queryFragmentContent(),
                variables
        )
    }

    fun warnings(
            trainCodes: List<Int>,
            cities: List<String>
    ): HashMap<String, String> {
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.CITY_CODES, cities)
                .with(QueryKey.TRAIN_CODES, trainCodes)
                .build()

        // Only queryFragmentWarning is appended, since warningsQuery spreads warningsFields alone.
        return createHashMap(
                warningsQuery + queryFragmentWarning(),
                variables
        )
    }
}

/*
 * Builds a request for the tabs of the given TabType values, appending the tabs fragment
 * definitions the query spreads.
 */
package jp.welverix.model.graphql

import jp.welverix.model.tabs.TabType

private val contentQuery = """
    query Query(${'$'}types:[TabType]!) {
      tabs(types:${'$'}types) {
        ...tabsFields
      }
    }
""".trimIndent()

class NewsTabQuery : GraphQLQuery {

    fun content(
        types: List<TabType>
    ): HashMap<String, String> {
        // An empty types list is still sent, since only null values are left out.
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.TYPES, types)
                .build()

        return createHashMap(
                contentQuery + queryFragmentTabs(),
                variables
        )
    }
}

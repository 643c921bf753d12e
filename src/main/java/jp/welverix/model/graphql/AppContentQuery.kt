/*
 * Builds the GraphQL request map that fetches content details for a list of uids.
 */
package jp.welverix.model.graphql

private val contentQuery: String = """
    |query Query(${'$'}uids: [String]!) {
    |  contents: contentDetail(uids: ${'$'}uids) {
    |    ...contentsFields
    |  }
    |}
                """.trimMargin()

class AppContentQuery : GraphQLQuery {

    // Appends the detail fragment because contentQuery spreads contentsFields and defines it
    // nowhere else.
    fun requestBody(uids: List<String>): HashMap<String, String> {
        val variables = GraphQLVariableBuilder.Builder().with(QueryKey.UIDS, uids).build()
        return createHashMap(contentQuery + this.queryFragmentContentDetail(), variables)
    }
}

/*
 * Builds topic feed requests with the pattern fixed to LANDING. The feed method asks for the topic
 * feed without a topic, and the schedule method narrows it to a given topic string. Both append
 * the content fragments and pass JSON variables to createHashMap.
 */
package jp.welverix.model.graphql

private val mainQuery = """
  query Query(${'$'}pattern: TopicPattern!) {
    feed: topicFeed(pattern:${'$'}pattern) {
      ...contentsFields
    }
  }
""".trimIndent()

private val scheduleQuery = """
  query Query(${'$'}pattern: TopicPattern!,${'$'}topic:String!) {
    feed: topicFeed(pattern:${'$'}pattern, topic:${'$'}topic) {
      ...contentsFields
    }
  }
""".trimIndent()

class ScheduleQuery : GraphQLQuery {

    fun feed(): HashMap<String, String> {
        // LANDING goes out as a plain JSON string, which GraphQL coerces to the TopicPattern enum
        // value of that name.
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.PATTERN, "LANDING")
                .build()

        return createHashMap(
                mainQuery + queryFragmentContent(),
                variables
        )
    }

    fun schedule(topic: String): HashMap<String, String> {
        val variables = GraphQLVariableBuilder.create()
                .with(QueryKey.PATTERN, "LANDING")
                .with(QueryKey.TOPIC, topic)
                .build()

        return createHashMap(
                scheduleQuery + queryFragmentContent(),
                variables
        )
    }
}

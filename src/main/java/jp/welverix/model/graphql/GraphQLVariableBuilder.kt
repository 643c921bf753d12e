/*
 * Collects GraphQL variables by key through a fluent builder and serializes them with Gson into
 * one JSON object string, leaving out null values.
 */
package jp.welverix.model.graphql

import com.google.gson.Gson
import com.google.gson.GsonBuilder

object GraphQLVariableBuilder {

    fun create(): Builder = Builder()

    class Builder {
        private val gson = GsonBuilder().create()
        private val variables = HashMap<String, Any>()

        fun with(key: Key, value: Any?): Builder {
            // Null values are left out of the variables
            value?.let {
                variables[key.keyName] = it
            }

            return this
        }

        // Sorting by key makes the same set of variables always give identical JSON, whatever
        // order with was called in.
        fun build(): String =
            gson.toJson(variables.toSortedMap())
    }
}

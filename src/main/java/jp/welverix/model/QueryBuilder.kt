/*
 * Builds a JSON where-clause string for backend queries. create returns a Builder whose where and
 * or calls store constraints in its private fields. build then serializes those fields with Gson,
 * so each field name becomes a JSON key, and fields never set stay null and are left out by Gson's
 * default. Dates are wrapped in a typed object that holds the value under iso, and Date values
 * inside it are written by DateSerializer.
 */
package jp.welverix.model

import com.google.gson.GsonBuilder
import java.util.Date
import jp.welverix.api.DateSerializer
import jp.welverix.util.L

object QueryBuilder {
    enum class Comparison {
        LT, LTE, GT, GTE, NE, IN, NIN, ALL;

        /**
         * Turns the constant into an operator key, for example GTE into "$gte".
         */
        fun q() = '$' + this.name.lowercase()
    }

    enum class Key(val keyName: String) {
        DELETED("deleted"),
        TABS("tabs"),
        AREAS("areas"),
        CREATED_AT("createdAt"),
        TRAIN_CODE("trainCode"),
        PUSH_TYPE("pushType");
    }

    fun create() = Builder()

    class Builder {
        // Gson はフィールド名をそのままキーにするため "$or" のまま
        private var `$or`: ArrayList<HashMap<String, Any?>>? = null
        private var tabs: Any? = null
        private var areas: Any? = null
        private var deleted: Any? = null
        private var createdAt: Any? = null
        private var trains: Any? = null
        private var pushType: Any? = null

        // Wraps a date as {"__type": "Date", "iso": date}; the value itself is stored unchanged
        // until build.
        private fun date(date: Any?) = hashMapOf("__type" to "Date", "iso" to date)

        // A null value leaves the builder unchanged; otherwise the value replaces any earlier one
        // for that key. TRAIN_CODE is stored in the trains field, so its JSON key is trains, not
        // the keyName trainCode used by or.
        fun where(key: Key, value: Any?) = value?.let {
            when (key) {
                Key.DELETED -> deleted = value
                Key.TABS -> tabs = value
                Key.AREAS -> areas = value
                Key.CREATED_AT -> createdAt = date(value)
                Key.TRAIN_CODE -> trains = value
                Key.PUSH_TYPE -> pushType = value
            }
            this
        } ?: this

        fun where(comparison: Comparison, key: Key, value: Any?) = value?.let {
            when (key) {
                Key.DELETED -> deleted = hashMapOf(comparison.q() to value)
                Key.TABS -> tabs = hashMapOf(comparison.q() to value)
                Key.AREAS -> areas = hashMapOf(comparison.q() to value)
                // Unlike the other keys, createdAt collects operators in one map. So GTE then LT
                // on the same builder yields a range holding both "$gte" and "$lt" entries, each a
                // wrapped date.
                Key.CREATED_AT -> {
                    if (createdAt == null) {
                        createdAt = hashMapOf<String, Any?>()
                    }
                    val createdAtQuery = createdAt as HashMap<String, Any?>
                    createdAtQuery.put(comparison.q(), date(value))
                }
                Key.TRAIN_CODE -> trains = hashMapOf(comparison.q() to value)
                Key.PUSH_TYPE -> pushType = hashMapOf(comparison.q() to value)
            }
            this
        } ?: this

        // Each call appends one single-key alternative to the $or list, keyed by the key's
        // keyName; for example, or(TABS, 2) then or(TABS, 5) gives [{"tabs":2},{"tabs":5}].
        fun or(key: Key, value: Any): Builder {
            if (`$or` == null) {
                `$or` = ArrayList<HashMap<String, Any?>>()
            }

            when (key) {
                Key.DELETED -> `$or`?.add(hashMapOf(key.keyName to value as Any?))
                Key.TABS -> `$or`?.add(hashMapOf(key.keyName to value as Any?))
                Key.AREAS -> `$or`?.add(hashMapOf(key.keyName to value as Any?))
                Key.CREATED_AT -> `$or`?.add(hashMapOf(key.keyName to date(value)))
                Key.TRAIN_CODE -> `$or`?.add(hashMapOf(key.keyName to value as Any?))
                Key.PUSH_TYPE -> `$or`?.add(hashMapOf(key.keyName to value as Any?))
            }

            return this
        }

        fun or(comparison: Comparison, key: Key, value: Any): Builder {
            if (`$or` == null) {
                `$or` = ArrayList<HashMap<String, Any?>>()
            }

            when (key) {
                Key.DELETED -> `$or`?.add(hashMapOf(key.keyName to hashMapOf(comparison.q() to value as Any?)))
                Key.TABS -> `$or`?.add(hashMapOf(key.keyName to hashMapOf(comparison.q() to value as Any?)))
                Key.AREAS -> `$or`?.add(hashMapOf(key.keyName to hashMapOf(comparison.q() to value as Any?)))
                Key.CREATED_AT -> `$or`?.add(hashMapOf(key.keyName to hashMapOf(comparison.q() to date(value))))
                Key.TRAIN_CODE -> `$or`?.add(hashMapOf(key.keyName to hashMapOf(comparison.q() to value as Any?)))
                Key.PUSH_TYPE -> `$or`?.add(hashMapOf(key.keyName to hashMapOf(comparison.q() to value as Any?)))
            }

            return this
        }

        // Serializes the builder itself and logs the resulting JSON before returning it.
        fun build(): String {
            val gson = GsonBuilder()
                .registerTypeAdapter(Date::class.java, DateSerializer())
                .create()

            return gson
                .toJson(this, Builder::class.java)
                .apply {
                    L.d(this)
                }
        }
    }
}

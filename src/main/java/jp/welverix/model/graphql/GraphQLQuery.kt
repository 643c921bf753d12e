package jp.welverix.model.graphql

import java.io.Serializable

import jp.welverix.util.Const

import okhttp3.RequestBody

import org.json.JSONObject

interface GraphQLQuery : Serializable {

    /**
     * When variables is null, the key is omitted entirely rather than sent empty.
     */
    fun createHashMap(query: String, variables: String? = null): HashMap<String, String> {
        return if (variables != null) hashMapOf(Pair("query", query), Pair("variables", variables)) else
            hashMapOf(Pair("query", query))
    }

    fun createRequestBody(query: String, variables: String? = null): RequestBody {
        val jsonObject = JSONObject()
        jsonObject.put("query", query)
        if (variables != null) {
            // variables must be a JSON object string, or JSONObject throws JSONException here.
            jsonObject.put("variables", JSONObject(variables))
        }
        return RequestBody.create(Const.JSON, jsonObject.toString())
    }
}

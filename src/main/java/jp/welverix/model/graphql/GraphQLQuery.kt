/*
 * Provides the shared base for the GraphQL builders: two ways to wrap query text with a variables
 * JSON string, plus fragment texts that the builders append to their queries. createHashMap yields
 * a string map, while createRequestBody produces a finished JSON body. The fragments are extension
 * functions, so any GraphQLQuery can concatenate them. A query document must include every
 * fragment it spreads and no fragment it leaves unused, because GraphQL rejects both undefined and
 * unused fragments.
 */
package jp.welverix.model.graphql

import java.io.Serializable

import jp.welverix.util.Const

import okhttp3.RequestBody

import org.json.JSONObject

interface GraphQLQuery : Serializable {

    /**
     * When variables is null, the variables key is left out of the map entirely. Otherwise the
     * string is stored as given, without being parsed.
     */
    fun createHashMap(query: String, variables: String? = null): HashMap<String, String> {
        return if (variables != null) hashMapOf(Pair("query", query), Pair("variables", variables)) else
            hashMapOf(Pair("query", query))
    }

    /**
     * Unlike createHashMap, this parses variables and nests them as a JSON object, so a malformed
     * variables string throws JSONException here.
     */
    fun createRequestBody(query: String, variables: String? = null): RequestBody {
        val jsonObject = JSONObject()
        jsonObject.put("query", query)
        if (variables != null) {
            jsonObject.put("variables", JSONObject(variables))
        }
        return RequestBody.create(Const.JSON, jsonObject.toString())
    }
}

/**
 * Defines contentsFields for list feeds. The type conditions add mobileURL for Article and
 * tweetUser for both Tweet and Youtube.
 */
internal fun GraphQLQuery.queryFragmentContent() =
    """
      fragment contentsFields on Contents {
        uid
        publisher
        advertiser
        url
        title
        isNative
        nativeType
        images {
          url
          essential
        }
        prefectures
        tabs
        createdAt
        contentsType
        ... on Article {
          mobileURL
        }
        ... on Tweet {
          tweetUser
        }
        ... on Youtube {
          tweetUser
        }
      }
    """.trimIndent()

/**
 * Defines warningsFields, which adds description, trainName and status for Train. It is valid only
 * in a query that spreads warningsFields.
 */
internal fun GraphQLQuery.queryFragmentWarning() =
    """
      fragment warningsFields on Contents {
        uid
        publisher
        url
        title
        isNative
        nativeType
        images {
          url
        }
        createdAt
        contentsType
        ... on Article {
          mobileURL
        }
        ... on Tweet {
          tweetUser
        }
        ... on Youtube {
          tweetUser
        }
        ... on Train {
          description
          trainName
          status
        }
      }
    """.trimIndent()

/**
 * campaignFields itself spreads contentsFields, so any document that uses it must also carry one
 * contentsFields definition.
 */
internal fun GraphQLQuery.queryFragmentCampaign() =
    """
      fragment campaignFields on Campaign {
        tabInfo {
          theme {
            color
          }
          backgroundImage {
            url
          }
          icon {
            url
          }
          id
          shortName
        }
        contents {
          ...contentsFields
        }
      }
    """.trimIndent()

/**
 * Defines tabsFields on TabInfo, which CampaignQuery.feedWithBanner pairs with bannerQuery.
 */
internal fun GraphQLQuery.queryFragmentTabs() =
    """
      fragment tabsFields on TabInfo {
        id
        fullName
        shortName
        priority
        type
        icon {
          url
        }
        logo {
          url
        }
        backgroundImage {
          url
        }
        theme {
          color
        }
        description
        autoDisplay
      }
    """.trimIndent()

/**
 * Defines trainFields on TrainContents. It needs a query that spreads trainFields to be accepted.
 */
internal fun GraphQLQuery.queryFragmentTrain() =
    """
      fragment trainFields on TrainContents {
        uid
        title
        status
        trainCode
        prefectures
        publishedAt
        description
      }
    """.trimIndent()

/**
 * This fragment is also named contentsFields, so it must never share a document with
 * queryFragmentContent, because fragment names must be unique. It adds headerImage and body. Its
 * five component fragments are all spread inside body, which keeps each of them used.
 */
internal fun GraphQLQuery.queryFragmentContentDetail() =
    """
      fragment contentsFields on Contents {
        uid
        publisher
        title
        advertiser
        createdAt
        contentsType
        isNative
        images {
          url
        }
        headerImage {
          url
        }
        tabs
        prefectures
        body {
          type
          scripts {
            text
            isURL
          }
          cta {
            url
            text
          }
          layoutType
          components {
            ...textComponent
            ...imageComponent
            ...tweetComponent
            ...adComponent
            ...webComponent
          }
        }
      }

      fragment textComponent on TextBaseComponent {
        type
        tag
        text
      }

      fragment imageComponent on ImageComponent {
        type
        url
      }

      fragment tweetComponent on TwitterComponent {
        type
        url
      }

      fragment adComponent on AdComponent {
        type
        format
      }

      fragment webComponent on WebComponent {
        type
        tag
        text
        url
        height
        isScrollable
      }
    """.trimIndent()

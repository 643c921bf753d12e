/*
 * Topic contract: name, localized label, group, preference key, serializable.
 */
package jp.welverix.model.topics

import android.content.Context

import java.io.Serializable

interface Topic : TopicGroup, TopicKeyType, Serializable {

    fun categoryName(context: Context): String

    val topicName: String
}

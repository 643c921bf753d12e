/*
 * Carries an optional list of Content and an optional exception, which defaults to null.
 */
package jp.welverix.model.events

import jp.welverix.model.content.Content

class NewArticleArrivalsEvent(val articles: List<Content>?, val exception: Exception? = null)

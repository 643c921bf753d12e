/*
 * Exposes a numeric tab id and is Serializable, so it can be carried with feeds.
 */
package jp.welverix.model.tabs

import java.io.Serializable

interface TabId : Serializable {
    val id: Int
}

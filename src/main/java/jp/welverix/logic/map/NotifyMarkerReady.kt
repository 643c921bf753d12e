package jp.welverix.logic.map

/**
 * Only forwards to callback.onMarkerReady; nothing here checks that markers exist.
 */
internal fun MapMarkerManager.notifyMarkerReady(): Unit = callback.onMarkerReady()

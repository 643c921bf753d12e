/*
 * Calls callback.onMarkerReady directly, with no check of marker state here.
 */
package jp.welverix.logic.map

internal fun MapMarkerManager.notifyMarkerReadyAfterMarkers(): Unit = callback.onMarkerReady()

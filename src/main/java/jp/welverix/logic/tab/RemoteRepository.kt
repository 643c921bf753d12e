/*
 * Marks a NewsTabRepository as the remote source used by NewsTabManager.
 */
package jp.welverix.logic.tab

interface RemoteRepository: NewsTabRepository

package jp.welverix.logic.map

/**
 * The limit grows with the offset: offset 0 asks for limit 1, offset 6 for limit 7.
 */
internal suspend fun MapDataRepository.fetchUserPostPage(offset: Int) =
        client.fetchPosts(offset = offset, limit = offset + 1)

package jp.welverix.logic.map

/**
 * The second bound is offset + 1: offset 0 sends 0 and 1, offset 6 sends 6 and 7.
 */
internal suspend fun MapDataRepository.fetchUserPostPage(offset: Int) =
        client.fetchPosts(before = offset, after = offset + 1)

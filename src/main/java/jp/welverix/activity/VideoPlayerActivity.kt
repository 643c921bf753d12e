/*
 * Plays the URI stored as the intent's data by building a player on each start and releasing it on
 * each stop, so no player is held while the screen is hidden. If the player view uses a spherical
 * surface, it is resumed after the player exists and paused before the player is released.
 */
package jp.welverix.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.exoplayer2.ui.spherical.SphericalGLSurfaceView
import jp.welverix.R

/**
 * 動画再生のActivity.
 */
class VideoPlayerActivity : AppCompatActivity(R.layout.activity_video_player) {

    companion object {
        fun createIntent(context: Context, url: String): Intent =
            Intent(context, VideoPlayerActivity::class.java)
                .also { it.data = Uri.parse(url) }
    }

    private val playerView: StyledPlayerView by lazy {
        // The view is looked up on first use in onStart, after the constructor layout is set; !!
        // throws if the layout has no view with this id.
        findViewById<StyledPlayerView>(R.id.player_view)!!
    }
    private var player: SimpleExoPlayer? = null

    override fun onStart() {
        super.onStart()
        initializePlayer()
        (playerView.videoSurfaceView as? SphericalGLSurfaceView)?.onResume()
    }

    override fun onStop() {
        super.onStop()
        (playerView.videoSurfaceView as? SphericalGLSurfaceView)?.onPause()
        releasePlayer()
    }

    private fun initializePlayer(): Boolean {
        intent.data?.let { uri ->
            if (null == player) {
                player = SimpleExoPlayer.Builder(this).build().also {
                    playerView.player = it
                }
            }
            player?.setMediaItem(MediaItem.fromUri(uri))
            player?.prepare()
            return true
        }

        // Reached only when the intent has no data URI, so no player is created or prepared.
        Toast.makeText(this, R.string.error_show_feed, Toast.LENGTH_SHORT).show()
        return false
    }

    private fun releasePlayer() {
        player?.release()
        // Cleared so that the next initializePlayer builds a fresh instance.
        player = null
    }
}

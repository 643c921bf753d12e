package jp.welverix.views.animations

import android.animation.TimeInterpolator
import android.view.animation.AccelerateDecelerateInterpolator

/**
 * A view that is shown and hidden by animation once it has been prepared.
 */
interface Animator {
    /**
     * Interpolator shared by the incoming and outgoing animations.
     */
    val interpolator: TimeInterpolator
        get() = AccelerateDecelerateInterpolator()

    fun prepared()
    fun released()
    fun showIfPrepared(delay: Long)
    fun hideIfShown(delay: Long)
}

/*
 * Ends the rating step of a ReviewDialog. When the fade started by FeelClickListener finishes, the
 * rating view is removed from its container.
 */
package jp.welverix.views

import android.animation.Animator

class FeelAnimatorListener(private val clickListener: FeelClickListener) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        clickListener.dialog.parentView.removeView(clickListener.dialog.feelView)
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}

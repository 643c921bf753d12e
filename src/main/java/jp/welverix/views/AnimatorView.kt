/*
 * Shows and hides a view supplied by a subclass with two ObjectAnimators, whose listeners keep
 * that view's visibility and animationStatus in step. Subclasses call initialize once their target
 * view exists. prepared and released then toggle showStatus, which gates showIfPrepared and
 * hideIfShown. animationStatus keeps a new animation from starting while another one is running.
 */
package jp.welverix.views

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import jp.welverix.views.animations.Animator

abstract class AnimatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), Animator {


    var showStatus = ShowStatus.Unnecessary
    var animationStatus = AnimationStatus.Stopped

    val incomingAnimator: ObjectAnimator = ObjectAnimator()
    val outgoingAnimator: ObjectAnimator = ObjectAnimator()

    abstract fun getTargetView(): View
    abstract fun initIncomingAnimation()
    abstract fun initOutgoingAnimation()

    /**
     * On start the target is made visible, so a hide animation can be seen. On end the final
     * visibility is applied and the animator is marked idle.
     */
    private fun setAnimationListener(animator: ObjectAnimator, visible: Int) {
        animator.addListener(object : android.animation.Animator.AnimatorListener{
            override fun onAnimationEnd(animation: android.animation.Animator) {
                getTargetView().visibility = visible
                animationStatus = AnimationStatus.Stopped
            }

            override fun onAnimationStart(animation: android.animation.Animator) {
                getTargetView().visibility = View.VISIBLE
                animationStatus = AnimationStatus.Moving
            }

            override fun onAnimationRepeat(animation: android.animation.Animator) {
            }

            override fun onAnimationCancel(animation: android.animation.Animator) {
            }
        })
    }

    /**
     * A request made while any animation is Moving is dropped, not queued.
     */
    private fun show(delay: Long = 0) {
        if (animationStatus == AnimationStatus.Stopped) {
            incomingAnimator.apply{ startDelay = delay }.start()
        }
    }

    private fun hide(delay: Long = 0) {
        if(animationStatus == AnimationStatus.Stopped) {
            outgoingAnimator.apply{ startDelay = delay}.start()
        }
    }

    enum class AnimationStatus{
        Stopped,
        Moving
    }

    enum class ShowStatus{
        Necessary,
        Unnecessary
    }

    /**
     * Targets and interpolators are set before the subclass hooks run, so those hooks can
     * configure ready animators; calling this again adds a second listener to each.
     */
    fun initialize(){
        incomingAnimator.target = getTargetView()
        outgoingAnimator.target = getTargetView()
        incomingAnimator.interpolator = interpolator
        outgoingAnimator.interpolator = interpolator
        initIncomingAnimation()
        initOutgoingAnimation()
        setAnimationListener(incomingAnimator, View.VISIBLE)
        setAnimationListener(outgoingAnimator, View.INVISIBLE)
    }

    override fun prepared() {
        showStatus = ShowStatus.Necessary
    }

    override fun released() {
        showStatus = ShowStatus.Unnecessary
    }

    /**
     * Checks this layout's own visibility, so only a prepared view that is currently invisible
     * starts showing.
     */
    override fun showIfPrepared(delay: Long) {
        when (showStatus) {
            ShowStatus.Unnecessary -> {}
            else -> when(visibility) {
                View.INVISIBLE -> {
                    show(delay)
                }
            }
        }
    }
    /**
     * Mirrors showIfPrepared: only a prepared view that is currently visible starts hiding.
     */
    override fun hideIfShown(delay: Long) {
        when (showStatus) {
            ShowStatus.Unnecessary -> {}
            else -> when(visibility) {
                View.VISIBLE -> {
                    hide(delay)
                }
            }
        }
    }
}

/*
 * Handles a tap on either rating button. It records the choice on the shared dialog once, then
 * fades the rating view out and leaves its removal to FeelAnimatorListener.
 */
package jp.welverix.views

import android.animation.ObjectAnimator
import android.view.View
import jp.welverix.R
import jp.welverix.util.L

/**
 * 評価ボタン（Bad/Good）のそれぞれのclickイベント
 *
 * @param dialog [ReviewDialog]のView
 */
class FeelClickListener(val dialog: ReviewDialog): View.OnClickListener {
    override fun onClick(view: View?) {
        // Only the first tap counts; once feel has left None, later taps on either button do
        // nothing.
        if (dialog.feel != ReviewDialog.Feel.None) return

        when (view?.id) {
            R.id.button_feel_bad -> dialog.feel = ReviewDialog.Feel.Bad
            R.id.button_feel_good -> dialog.feel = ReviewDialog.Feel.Good
        }
        L.d("feel ${dialog.feel}")

        // 1. 上にある評価のビューが消える
        // 2. 下のフィードバックのビューが表示される
        val scaleAnim = ObjectAnimator.ofFloat(dialog.feelView, "alpha", 1f, 0f)
        scaleAnim.duration = 500
        scaleAnim.addListener(FeelAnimatorListener(this))
        scaleAnim.start()
    }
}

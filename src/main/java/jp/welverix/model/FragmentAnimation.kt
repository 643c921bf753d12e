/*
 * Holds four animation resource IDs, for entering, exiting and the pop (reverse) enter and exit,
 * and offers two preset sets.
 */
package jp.welverix.model

import androidx.annotation.AnimRes
import androidx.annotation.AnimatorRes
import jp.welverix.R

data class FragmentAnimation(
        @AnimatorRes @AnimRes
        val enter: Int,
        @AnimatorRes @AnimRes
        val exit: Int,
        @AnimatorRes @AnimRes
        val popEnter: Int,
        @AnimatorRes @AnimRes
        val popExit: Int
) {
    companion object {
        /**
         * Push preset: the open animations play going forward and the close animations play on
         * pop.
         */
        fun pushAnimation() : FragmentAnimation =
                FragmentAnimation(R.anim.activity_open_enter,
                        R.anim.activity_open_exit,
                        R.anim.activity_close_enter,
                        R.anim.activity_close_exit)

        /**
         * Modal preset: the modal_open resources play going forward and the modal_close resources
         * play on pop.
         */
        fun modalAnimation() : FragmentAnimation =
                FragmentAnimation(R.anim.modal_open_enter,
                        R.anim.modal_open_exit,
                        R.anim.modal_close_enter,
                        R.anim.modal_close_exit)
    }
}

/*
 * Null-tolerant overload: given an animation it applies all four transitions, otherwise it leaves
 * the transaction as it is, and it returns the transaction for chaining.
 */
package jp.welverix.extensions

import androidx.fragment.app.FragmentTransaction

import jp.welverix.model.FragmentAnimation

fun FragmentTransaction.setCustomAnimations(animation: FragmentAnimation?): FragmentTransaction {
    if (animation != null) {
        setCustomAnimations(
            animation.enter,
            animation.exit,
            animation.popEnter,
            animation.popExit
        )
    }
    return this
}

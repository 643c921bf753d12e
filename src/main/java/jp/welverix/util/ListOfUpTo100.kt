/*
 * Callable singleton predicate that is true for any Int at most 100, including 100 itself.
 */
package jp.welverix.util

object ListOfUpTo100 : (Int) -> Boolean {
    override operator fun invoke(p: Int) = p <= 100
}

/*
 * Callable singleton that returns its Int argument plus 8, so ListOfAdd8(5) gives 13.
 */
package jp.welverix.util

object ListOfAdd8 : (Int) -> Int {
    override operator fun invoke(p: Int) = p + 8
}

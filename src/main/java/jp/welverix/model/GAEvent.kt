/*
 * Abstract event base that caches the category constant's name and the action's actionName at
 * construction, then returns both through GAEventInterface.
 */
package jp.welverix.model

import jp.welverix.util.GAEventUtils

@Suppress("PropertyUsedBeforeDeclaration")
abstract class GAEvent(
        category: GAEventUtils.Category,
        action: GAEventUtils.Action
) : GAEventInterface {
    private val categoryName = category.name
    private val actionName = action.actionName

    override fun action(): String = actionName
    override fun category(): String = categoryName
}

/*
 * Base for warning content; both warning fields stay Unknown unless decoding or a subclass sets
 * them.
 */
package jp.welverix.model.content

import java.io.Serializable

abstract class WarningContent : CommonContent(), Serializable, WarningCell {

    override var warning: Warning = Warning.Unknown
    override var warningType: WarningType = WarningType.Unknown

    var description: String = ""
}

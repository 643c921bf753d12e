/*
 * Level and category of a warning, implemented by WarningContent with Unknown defaults.
 */
package jp.welverix.model.content

interface WarningCell {
    var warning: Warning
    var warningType: WarningType
}

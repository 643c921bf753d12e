/*
 * The commands a caller's translator can choose after inquiry, each read by distribute.
 */
package jp.welverix.ads

enum class DistributeCommand {
    NONE, EXECUTE, CANCEL
}

/*
 * Lists three distinct click targets: Icon, Content and Button.
 */
package jp.welverix.cell.index

enum class CampaignClick {
    Icon,
    Content,
    Button
}

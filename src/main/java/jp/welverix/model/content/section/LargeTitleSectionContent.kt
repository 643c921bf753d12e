package jp.welverix.model.content.section

/**
 * @param isHead ヘッドかどうかをisHeadに入れる.
 **/
class LargeTitleSectionContent(
    val largeTitleSection: LargeTitleSection, val isHead: Boolean = false
) : SectionContent

/*
 * A SectionContent with no state, so its type is the only information it carries.
 */
package jp.welverix.model.content.section

class BreakingSectionContent: SectionContent

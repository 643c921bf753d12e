/*
 * Wraps one HeaderSection value so it can be passed around as SectionContent.
 */
package jp.welverix.model.content.section

class HeaderSectionContent(val headerSection: HeaderSection): SectionContent

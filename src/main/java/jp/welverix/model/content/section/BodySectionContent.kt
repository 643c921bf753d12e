/*
 * Wraps one BodySection value so it can be passed around as SectionContent.
 */
package jp.welverix.model.content.section

class BodySectionContent(val bodySection: BodySection): SectionContent

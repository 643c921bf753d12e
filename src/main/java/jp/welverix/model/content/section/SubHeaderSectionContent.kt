/*
 * Wraps one SubHeaderSection value so it can be passed around as SectionContent.
 */
package jp.welverix.model.content.section

class SubHeaderSectionContent(val subHeaderSection: SubHeaderSection): SectionContent

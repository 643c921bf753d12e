/*
 * Wraps one FooterSection value so it can be passed around as SectionContent.
 */
package jp.welverix.model.content.section

class FooterSectionContent(val footerSection: FooterSection): SectionContent

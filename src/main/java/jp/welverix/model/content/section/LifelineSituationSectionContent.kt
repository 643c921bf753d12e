/*
 * Wraps one LifelineSituationSection value so it can be passed around as SectionContent.
 */
package jp.welverix.model.content.section

class LifelineSituationSectionContent(val lifelineSituationSection: LifelineSituationSection): SectionContent

/*
 * A stateless SectionContent; its class alone tells consumers which section it is.
 */
package jp.welverix.model.content.section

class CampaignHeaderSectionContent: SectionContent

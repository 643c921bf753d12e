/*
 * A stateless SectionContent; consumers can tell it apart only by its class.
 */
package jp.welverix.model.content.section

class MediaFollowSectionContent: SectionContent

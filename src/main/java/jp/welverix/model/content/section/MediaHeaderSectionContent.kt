/*
 * An empty SectionContent that carries no data beyond its type.
 */
package jp.welverix.model.content.section

class MediaHeaderSectionContent: SectionContent

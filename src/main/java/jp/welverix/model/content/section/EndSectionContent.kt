/*
 * An empty SectionContent that is distinguished only by its type, since it holds no fields.
 */
package jp.welverix.model.content.section

class EndSectionContent: SectionContent

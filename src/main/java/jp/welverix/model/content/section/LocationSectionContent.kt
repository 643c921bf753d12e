/*
 * A field-less SectionContent whose type is the only thing it conveys.
 */
package jp.welverix.model.content.section

class LocationSectionContent : SectionContent

/*
 * Every section wrapper class in this package implements this Content subtype.
 */
package jp.welverix.model.content.section

import jp.welverix.model.content.Content

interface SectionContent : Content

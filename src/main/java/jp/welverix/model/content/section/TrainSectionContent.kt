/*
 * Pairs a train section with its subscriber count, which defaults to zero.
 */
package jp.welverix.model.content.section

class TrainSectionContent(
  val trainSection: TrainSection,
  val subscribeCount: Int = 0
) : SectionContent

/*
 * Feed item with no fields of its own; CampaignNativeAppContent maps this class to the 速報枠
 * placement.
 */
package jp.welverix.model.content

class BreakingFeedContent : FeedContent()

/*
 * Feed item that groups campaign contents under one color theme, with isJacked false by default.
 */
package jp.welverix.model.content

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import jp.welverix.model.ColorTheme

class CampaignParentFeedContent() : FeedContent() {
    var isJacked = false
    val campaignContents: ArrayList<CampaignContent> = arrayListOf()

    @SerializedName("theme")
    var colorTheme = ColorTheme()
}

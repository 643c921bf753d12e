/*
 * Shows a single banner ad in a list cell, with a frame layout that depends on the PremiumAd
 * variant. It logs an impression when the ad loads and a click when the ad opens. The AdView is
 * created with the holder and attached to the frame on the first bind only. Later binds reuse it,
 * call loadAd again and install a fresh AdListener that captures the newly bound content.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.RelativeLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView

import jp.welverix.R
import jp.welverix.logic.ads.MediationBannerAdFetcher
import jp.welverix.model.NoDivider
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.AdTypes
import jp.welverix.model.ads.PremiumAd
import jp.welverix.model.content.Content
import jp.welverix.model.content.PremiumAdContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils

class PremiumAdViewHolder(view: View)
    : RecyclerView.ViewHolder(view), IndexViewHolder<Content>, NoDivider {

    private val layoutParent = view.findViewById<RelativeLayout>(R.id.parent_ad_frame)!!
    /**
     * There is one AdView per holder for its whole life, and its size and unit ID come from the
     * first PremiumAd bound.
     */
    private val adView = AdView(itemView.context)
    private val dividerView: View = View(itemView.context).apply {
        setBackgroundColor(ContextCompat.getColor(context, R.color.gray_light_super))
    }
    private val bannerAdFetcher = MediationBannerAdFetcher(
            itemView.context)

    private fun setupAdViewIfNeeded(context: Context, ad: PremiumAd) {
        // A non-null parent means an earlier bind already configured and attached the AdView.
        // Size, unit ID and layout therefore stay as first set, even if a later item carries
        // another PremiumAd variant, and adSize and adUnitId are never assigned twice, which
        // AdView rejects.
        if (adView.parent != null) {
            return
        }

        adView.adSize = ad.adSize
        adView.adUnitId = ad.adUnitId

        val params = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
        val resources = context.resources

         // Schedule and Corona get a centered banner with equal middle margins above and below,
         // plus a thin divider along the frame's bottom. Breaking, Area and Headline get a
         // horizontally centered banner with a smaller bottom margin and no divider.
         when (ad) {
            is PremiumAd.Schedule,
            is PremiumAd.Corona-> {
                layoutParent.minimumHeight = resources
                        .getDimensionPixelSize(R.dimen.premium_ad_height_with_top_and_bottom)
                 params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE)
                 params.setMargins(
                         0,
                         resources.getDimensionPixelSize(
                                 R.dimen.middle_margin),
                         0,
                         resources.getDimensionPixelSize(
                                 R.dimen.middle_margin)
                 )
                 val dividerParams = RelativeLayout.LayoutParams(
                         RelativeLayout.LayoutParams.MATCH_PARENT,
                         resources.getDimensionPixelSize(
                                 R.dimen.extra_tiny_margin)
                 )
                 dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE)
                 // The divider is added before the AdView, so the AdView is drawn above it
                 // wherever they overlap.
                 layoutParent.addView(dividerView, dividerParams)
            }
            is PremiumAd.Breaking,
            is PremiumAd.Area,
            is PremiumAd.Headline-> {
                layoutParent.minimumHeight =
                        resources.getDimensionPixelSize(R.dimen.premium_ad_height_adjust)
                params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
                params.setMargins(
                        0,
                        resources.getDimensionPixelSize(
                                R.dimen.middle_margin),
                        0,
                        resources.getDimensionPixelSize(
                                R.dimen.extra_small_margin)
                )
            }
        }
        layoutParent.addView(
                adView,
                params
        )
    }
    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        setupAdViewIfNeeded(
                context,
                (content as PremiumAdContent).premiumAd
        )
        // An ad is requested on every bind, including rebinds of a recycled holder to the same
        // content.
        adView.loadAd(bannerAdFetcher.createAdRequest())
        // Replacing the listener on each bind makes both callbacks report the placement of the
        // content bound last. The cast in the call above has already smart-cast content to
        // PremiumAdContent.
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                // The sealed when covers all five PremiumAd variants, so adding a variant forces
                // both mappings here to change.
                val adPlace = when(content.premiumAd) {
                    is PremiumAd.Schedule -> AdPlace.PREMIUM_TOPIC
                    is PremiumAd.Breaking -> AdPlace.PREMIUM_BREAKING
                    is PremiumAd.Area -> AdPlace.PREMIUM_LOCAL
                    is PremiumAd.Headline -> AdPlace.PREMIUM_HEADLINE
                    is PremiumAd.Corona -> AdPlace.PREMIUM_CORONA
                }
                // The impression is logged when the ad finishes loading, not when the cell binds.
                // Text, tab, description and image URL are sent as empty strings.
                AppLog.create(context)
                        .setCategory(AppLogEventUtils.Category.Ad).setName("impression")
                        .setAdPlace(adPlace)
                        .setAdType(AdTypes.AdMob)
                        .setProperty("text", "")
                        .setProperty("tab", "")
                        .setProperty("description", "")
                        .setProperty("image_url", "")
                        .build()
            }
            override fun onAdOpened() {
                super.onAdOpened()
                val adPlace = when(content.premiumAd) {
                    is PremiumAd.Schedule -> AdPlace.PREMIUM_TOPIC
                    is PremiumAd.Breaking -> AdPlace.PREMIUM_BREAKING
                    is PremiumAd.Area -> AdPlace.PREMIUM_LOCAL
                    is PremiumAd.Headline -> AdPlace.PREMIUM_HEADLINE
                    is PremiumAd.Corona -> AdPlace.PREMIUM_CORONA
                }
                // Opening the ad is logged as a click, with the same empty properties.
                AppLog.create(context)
                        .setCategory(AppLogEventUtils.Category.Ad).setName("click")
                        .setAdPlace(adPlace)
                        .setAdType(AdTypes.AdMob)
                        .setProperty("text", "")
                        .setProperty("tab", "")
                        .setProperty("description", "")
                        .setProperty("image_url", "")
                        .build()

            }
        }
    }
}

/*
 * Binds one infeed ad cell in a RecyclerView from a BlankAdContent. setData unwraps the ad and
 * either reuses the view already in the cell or inflates a layout for it: the unified native
 * layout for MediationAdContent, the fill layout for FastAdContent. When it inflates, bindView
 * resolves the child views into the lateinit fields and adjustImageRule sizes the image. On every
 * bind, updateData fills the texts and thumbnail, viewSettingForAdMob attaches the native ad, and
 * an impression is sent. The lateinit fields and thumbnailTarget are state carried from one bind
 * to the next, so bindView must have run on this holder before updateData.
 */
package jp.welverix.cell.index

import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

import jp.welverix.R
import jp.welverix.ads.view.MuteImageView
import jp.welverix.logic.ads.MediationAdsManager
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.AdTypes
import jp.welverix.model.ads.CallToActionAd
import jp.welverix.model.ads.FastAdContent
import jp.welverix.model.ads.MediationAdContent
import jp.welverix.model.content.AdContent
import jp.welverix.model.content.BlankAdContent
import jp.welverix.model.content.Content
import jp.welverix.model.content.ImageSize
import jp.welverix.model.tabs.TabId
import jp.welverix.util.L
import jp.welverix.util.ScreenUtils

class MediationAdViewHolder(private val cellType: CellType, val view: View)
    : RecyclerView.ViewHolder(view), IndexViewHolder<Content>, ImageAdjuster {
    /**
     * Total line budget that updateData splits between the heading and the body text on non-tablet
     * screens.
     */
    private val MAXLINES = 4
    lateinit var textTitle: TextView
    lateinit var textPublisher: TextView
    lateinit var textHeading: TextView
    lateinit var textCallToAction: TextView
    lateinit var videoThumbnail: MediaView
    lateinit var imageThumbnail: ImageView
    lateinit var nativeView: UnifiedNativeAdView
    lateinit var imageMute: ImageView
    lateinit var childLayout: ViewGroup
    /**
     * Glide target of the last media-view thumbnail load, kept so the next updateData can cancel
     * it before this recycled cell shows another ad.
     */
    private var thumbnailTarget: SimpleTarget<Drawable>? = null
    override val width: Int
        get() = _width
    override val height: Int
        get() = _height
    /**
     * Read once at construction from the display size; _height is 0 for NORMAL cells and half the
     * width otherwise, so a 1080-pixel-wide display gives 540.
     */
    private val _width: Int
    private val _height: Int

    init {
        val display = (view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        _width = size.x
        _height = if (cellType == CellType.NORMAL) 0 else _width / 2
    }

    /**
     * INVISIBLE keeps the cell's layout space; setData sets it back to VISIBLE on the next bind.
     */
    fun adMute() {
        view.visibility = View.INVISIBLE
    }

    /**
     * The `!!` lookups throw if the inflated layout lacks any id. commonView is placed inside
     * card_view. Only the unified native layout gets a sized media view and a hidden mute icon;
     * the fill layout shows the mute icon.
     */
    private fun bindView(adView: View, commonView: View, mediationAdContent: AdContent) {
        childLayout = adView.findViewById(R.id.card_view)!!
        childLayout.addView(commonView)
        textTitle = adView.findViewById(R.id.text_title)!!
        textPublisher = adView.findViewById(R.id.text_publisher)!!
        textHeading = adView.findViewById(R.id.text_heading)!!
        textCallToAction = adView.findViewById(R.id.text_call_to_action)!!
        videoThumbnail = adView.findViewById(R.id.video_thumbnail)!!
        imageThumbnail = adView.findViewById(R.id.image_thumbnail)!!
        imageMute = adView.findViewById(R.id.mute_image)!!
        if (adView is UnifiedNativeAdView) {
            // Used as an expression, so the when must cover every ImageSize; the width depends on
            // the image size while the height is fixed.
            val size = when (mediationAdContent.imageSize) {
                ImageSize.Large -> {
                    adView.context.resources.getDimensionPixelSize(R.dimen.video_image_width)
                }
                ImageSize.Square -> {
                    adView.context.resources.getDimensionPixelSize(R.dimen.tweet_image_width)
                }
            }
            val videoLayout = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            videoLayout.width = size
            videoLayout.height = adView.context.resources.getDimensionPixelSize(R.dimen.video_image_height)
            videoThumbnail.layoutParams = videoLayout
            imageMute.visibility = View.GONE
        } else {
            imageMute.visibility = View.VISIBLE
        }
    }

    /**
     * Also sets nativeView, which viewSettingForAdMob needs; that method only runs its body for
     * MediationAdContent, the same type that reaches this method.
     */
    private fun createAdView(context: Context): View {
        val adView = View.inflate(context, R.layout.list_item_index_admob_unified_ad, null)
        nativeView = adView.findViewById(R.id.layout_native_ad)!!
        return adView
    }

    private fun createCommonAdView(context: Context): View {
        return View.inflate(context, R.layout.part_ad_common, null)
    }

    private fun createXwireAdView(context: Context): View {
        return View.inflate(context, R.layout.list_item_index_fill_ad, null)
    }

    /**
     * True only for a MediationAdContent whose native ad's video controller reports video content;
     * every other ad type gives false.
     */
    private fun hasNativeVideo(mediationAdContent: AdContent): Boolean {
        if (mediationAdContent is MediationAdContent) {
            return mediationAdContent.nativeAd.videoController.hasVideoContent()
        }
        return false
    }

    private fun updateData(context: Context, mediationAdContent: AdContent, adType: AdTypes, hasNativeVideo: Boolean) {
        if (mediationAdContent is CallToActionAd) {
            textCallToAction.text = (mediationAdContent as CallToActionAd).callToActionText
        }
        textHeading.text = mediationAdContent.title
        textTitle.text = mediationAdContent.description
        // On extra-large tablets the heading and body keep the line limits from the layout.
        if (!ScreenUtils.isXLargeTablet(context)) {
            // Heading gets up to 3 lines by its length; the body takes the rest of MAXLINES
            var lines = Math.ceil(mediationAdContent.title.length / 14.0).toInt()
            // Capped at 3, so a 50-character title gives ceil(50/14.0) = 4, then 3, leaving 1 body
            // line. A 20-character title gives 2 and 2, and an empty title gives 0 heading lines
            // and 4 body lines.
            if (lines > 3) {
                lines = 3
            }
            textHeading.maxLines = lines
            textHeading.minLines = lines
            textTitle.maxLines = MAXLINES - lines
            textTitle.minLines = MAXLINES - lines
        }
        textPublisher.text = context.getString(R.string.ad_text)
        val paint: TextPaint = textPublisher.getPaint()
        paint.setUnderlineText(true)
        // Cancels the previous load and drops its drawable from the media view's background, so a
        // recycled cell neither shows the old image nor receives a late callback.
        thumbnailTarget?.let {
            Glide.with(context).clear(it)
            videoThumbnail.background = null
        }
        thumbnailTarget = null
        // There are three cases. Fast ads load into imageThumbnail, native video shows the media
        // view, and the rest depend on thumbnailUrl: empty or null hides both views, otherwise the
        // image goes into the media view's background.
        if (mediationAdContent is FastAdContent) {
            val url = mediationAdContent.thumbnailUrl
            videoThumbnail.visibility = View.GONE
            // This request is bound to imageThumbnail itself, so Glide replaces it when the same
            // view is loaded again; it is not tracked in thumbnailTarget.
            Glide.with(context).load(url)
                    .transform(CenterCrop(), RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.index_image_round)))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageThumbnail)
            val imageView = view.findViewById<View>(R.id.mute_image) as ImageView
        } else if (hasNativeVideo) {
            videoThumbnail.visibility = View.VISIBLE
            imageThumbnail.visibility = View.GONE
        } else {
            if (TextUtils.isEmpty(mediationAdContent?.thumbnailUrl)) {
                videoThumbnail.visibility = View.GONE
                imageThumbnail.visibility = View.GONE
            } else {
                videoThumbnail.visibility = View.VISIBLE
                imageThumbnail.visibility = View.GONE
                val round = context.resources.getDimensionPixelSize(R.dimen.index_image_round) / 2
                // A custom target is used because the drawable becomes the MediaView's background
                // rather than an ImageView's content. The corner radius is half the one used for
                // fast ads.
                thumbnailTarget = Glide.with(context).load(mediationAdContent.thumbnailUrl)
                        .transform(CenterCrop(), RoundedCorners(round))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(object : SimpleTarget<Drawable>() {
                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                videoThumbnail.background = resource
                            }
                        })
            }
        }
    }

    /**
     * The asset views are registered on the UnifiedNativeAdView before the native ad is attached,
     * so the SDK knows which views hold the headline, body, call to action and media.
     */
    private fun viewSettingForAdMob(mediationAdContent: AdContent) {
        if (mediationAdContent !is MediationAdContent) {
            return
        }
        nativeView.setBodyView(textTitle)
        nativeView.setCallToActionView(textCallToAction)
        nativeView.setHeadlineView(textHeading)
        nativeView.setMediaView(videoThumbnail)
        nativeView.setNativeAd((mediationAdContent as MediationAdContent).nativeAd)
    }

    /**
     * NORMAL cells keep the layout's own parameters. Other cells give imageThumbnail a
     * display-width by half-width box with side and top margins.
     */
    override fun adjustImageRule(context: Context) {
        when (cellType) {
            CellType.NORMAL -> Unit
            else -> {
                val param = RelativeLayout.LayoutParams(_width, _height).apply {
                    leftMargin = context.resources.getDimension(R.dimen.index_horizontal_margin).toInt()
                    topMargin = context.resources.getDimension(R.dimen.index_vertical_margin).toInt()
                    rightMargin = context.resources.getDimension(R.dimen.index_horizontal_margin).toInt()
                }
                imageThumbnail.layoutParams = param
            }
        }
    }

    override fun <T : TabId> setData(context: Context, content: Content, id: T, status: ItemStatus) {
        view.visibility = View.VISIBLE
        // If there is no ad, the cell is emptied and its tag cleared so a later bind inflates
        // afresh; run makes the early return yield Unit.
        val ad = (content as BlankAdContent).ad ?: return run {
            L.d("null")
            (itemView as ViewGroup).removeAllViews()
            (itemView as ViewGroup).tag = null
        }
        if (ad is MediationAdContent) {
            // The view is reused only when the tag matches this ad type and the first child is
            // already a unified native view; otherwise a new view is inflated and the tag is set
            // after binding.
            if ((itemView as ViewGroup).tag == ad.adType && (itemView as ViewGroup).childCount != 0 && (itemView as ViewGroup).getChildAt(0) is UnifiedNativeAdView) {
                L.d(ad?.adType?.name + "による表示済み")
            } else {
                val adView = createAdView(context)
                val commonView = createCommonAdView(context)
                (itemView as ViewGroup).removeAllViews()
                (itemView as ViewGroup).addView(adView)
                bindView(adView, commonView, ad)
                adjustImageRule(context)
                L.d("${ad?.adType?.name}作成")
                (itemView as ViewGroup).tag = ad.adType
            }
        } else if (ad is FastAdContent) {
            // Fast ads decide on reuse only by the first child being a RelativeLayout; no tag is
            // checked or set on this path.
            if ((itemView as ViewGroup).childCount != 0 && (itemView as ViewGroup).getChildAt(0) is RelativeLayout) {
                L.d(ad?.adType?.name + "による表示済み")
            } else {
                val adView = createXwireAdView(context)
                val commonView = createCommonAdView(context)
                (itemView as ViewGroup).removeAllViews()
                (itemView as ViewGroup).addView(adView)
                bindView(adView, commonView, ad)
                adjustImageRule(context)
                L.d("${ad?.adType?.name}作成")
            }
            // The listener is set again on every bind so that clicking mutes the ad now shown. The
            // context must be a FragmentActivity or the cast throws, and the callback hides the
            // cell.
            imageMute.setOnClickListener {
                ad.ad.mute(context as FragmentActivity) {
                    adMute()
                }
            }
        }
        // These steps run for every ad type and use the fields bound either now or on an earlier
        // bind of this holder.
        val hasNativeVideo = hasNativeVideo(ad)
        updateData(context, ad, ad.adType, hasNativeVideo)
        viewSettingForAdMob(ad)

        // An impression is sent on each bind, including rebinds of a reused view, with the tab id
        // and the adapter position.
        MediationAdsManager.sendImpression(context, ad, AdPlace.INFEED, id.id, adapterPosition)

        // Only Xwire ads get this listener, and only when the layout contains ad_choice_image; the
        // clicked view itself performs the mute.
        if (ad.adType == AdTypes.Xwire) {
            itemView.findViewById<MuteImageView>(R.id.ad_choice_image)?.let {
                it.setOnClickListener {
                    (it as MuteImageView).mute(context as FragmentActivity) {
                        adMute()
                    }
                }
            }
        }
    }
}

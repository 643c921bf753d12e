/*
 * Builds the related-articles section under a parent view by fetching related content for a UID
 * and turning each item into a row. Each fetched item is either an article or a mediation native
 * ad, and both createView and setData dispatch on that type, so they must cover the same cases.
 * The rows are added to the relate_layout container with a divider after each one, and a click
 * passes the item to the caller's handler. Ad rows also get a scroll listener that logs an
 * impression whenever the row scrolls back into view.
 */
package jp.welverix.fragments.content

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.UnifiedNativeAdView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import jp.welverix.R
import jp.welverix.ads.view.MuteImageView
import jp.welverix.logic.content.fetcher.RelatedContentFetcher
import jp.welverix.model.ads.AdPlace
import jp.welverix.model.ads.AdTypes
import jp.welverix.model.ads.MediationAdContent
import jp.welverix.model.content.CommonContent
import jp.welverix.model.content.FeedContent
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.L
import jp.welverix.util.ScreenUtils
import jp.welverix.util.StringUtils

import kotlin.math.ceil
import kotlin.math.min

interface RelatedItem {
    /**
     * RelatedContentFetcherを使用して関連記事を取得し、ビューを作成します
     * @param view 関連記事ビューの親ビュー
     * @param uid 関連記事の基準となるコンテンツのUID
     * @param listener 関連記事がクリックされたときのイベントハンドラ
     */
    fun addRelatedItem(view: View, uid: String, listener: (CommonContent) -> Unit) {
        // The callback passes the contents on even when an exception is reported, so a failed
        // fetch leads to the same hidden section as an empty result, provided the fetcher hands
        // back an empty list.
        RelatedContentFetcher().fetchContent(uid) { contents, exception ->
            L.d("RelatedItem relatedFetcher: list size: ${contents.size}, exception: $exception")
            addRelatedItemViews(view, contents, listener)
        }
    }

    /**
     * 関連記事のビューを作成し、親ビューに挿入します
     * @param view 関連記事ビューの親ビュー
     * @param contents 関連記事のリスト
     * @param handler 関連記事が選択されたときのイベントハンドラ
     */
    private fun addRelatedItemViews(view: View, contents: List<CommonContent>, handler: (CommonContent) -> Unit) {
        // The parent must contain both text_section_title and relate_layout, because the !! throws
        // if either is missing.
        val title: TextView = view.findViewById<TextView>(R.id.text_section_title)!!
        val context = view.context
        title.text = context.resources.getText(R.string.related_section_header_title)
        val relateLayout: LinearLayout = view.findViewById<LinearLayout>(R.id.relate_layout)!!
        if (contents.isEmpty()) {
            relateLayout.visibility = View.GONE
            return
        }

        // A destroyed Activity hides the section instead of building rows, because Glide.with
        // refuses a destroyed Activity and the rows would never be shown anyway.
        if (context is Activity) {
            if (context.isDestroyed) {
                relateLayout.visibility = View.GONE
                return
            }
        }

        // 関連記事のビューを作成して挿入
        val inflater = LayoutInflater.from(view.context)
        // Rows are added in list order, and a divider follows every row, including the last one.
        contents.forEach { content ->
            val contentView = createView(inflater, content)
            setData(context, contentView, content)
            relateLayout.addView(contentView)
            appendDivider(context, relateLayout)
            // The whole row is clickable, and a click hands its own content item to the handler.
            contentView.setOnClickListener {
                handler(content)
            }
        }
    }

    /**
     * 関連記事間に区切り線を入れる
     * @param context Context
     * @param viewGroup ViewGroup
     */
    private fun appendDivider(context: Context, viewGroup: ViewGroup) {
        val divider = View(context)
        divider.background = context.getDrawable(R.drawable.simple_divider)

        // WRAP_CONTENT lets the divider drawable's own size set the divider's size.
        val dividerParam = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dividerParam.gravity = Gravity.BOTTOM
        viewGroup.addView(divider, dividerParam)
    }

    /**
     * 広告コンテンツ用のViewを作成します
     * @param inflater LayoutInflater
     * @return ViewGroup
     */
    private fun createAdContentView(inflater: LayoutInflater): ViewGroup {
        // Viewの生成
        val nativeAdView =
            inflater.inflate(R.layout.list_item_index_admob_unified_ad, null) as UnifiedNativeAdView

        // 共通の広告Viewの生成
        val commonAdView =
            inflater.inflate(R.layout.part_ad_common, null)
        // The ad layout must contain a card_view ViewGroup, and the shared ad part is appended as
        // its last child.
        val cardView = nativeAdView.findViewById<ViewGroup>(R.id.card_view)!!
        cardView.addView(commonAdView)
        return nativeAdView
    }

    /**
     * 記事コンテンツ用のViewを作成します
     * @param inflater LayoutInflater
     * @return ViewGroup
     */
    private fun createContentView(inflater: LayoutInflater): ViewGroup {
        // The article layout's root must be a RelativeLayout, or this cast throws.
        return inflater.inflate(R.layout.list_item_index_article, null) as RelativeLayout
    }

    /**
     * コンテンツ種別毎のビューを作成します
     * @param inflater LayoutInflater
     * @param content 表示するコンテンツ
     */
    private fun createView(inflater: LayoutInflater, content: CommonContent): ViewGroup {
        // Only these two types have a layout, so any other CommonContent throws here before
        // setData is reached.
        return when (content) {
            is MediationAdContent -> {
                createAdContentView(inflater)
            }
            is FeedContent -> {
                createContentView(inflater)
            }
            else -> throw NoWhenBranchMatchedException("想定外のContentが来ている")
        }
    }

    /**
     * リスト表示するコンテンツのデータをセットアップします
     * @param context Context
     * @param view 表示するView
     * @param content 表示するコンテンツ
     */
    private fun setAdContentData(context: Context, view: View, content: MediationAdContent) {
        // Every lookup is force-cast, so the ad layout must provide each of these IDs with the
        // matching view class.
        val unifiedNativeAdView = view.findViewById<View>(R.id.layout_native_ad) as UnifiedNativeAdView
        val textTitle = view.findViewById<View>(R.id.text_title) as TextView
        val textPublisher = view.findViewById<View>(R.id.text_publisher) as TextView
        val textHeading = view.findViewById<View>(R.id.text_heading) as TextView
        val textCallToAction = view.findViewById<View>(R.id.text_call_to_action) as TextView
        val videoThumbnail = view.findViewById<View>(R.id.video_thumbnail) as MediaView
        val imageThumbnail = view.findViewById<View>(R.id.image_thumbnail) as ImageView

        textCallToAction.text = content.callToActionText
        textHeading.text = content.title
        textTitle.text = content.description

        if (!ScreenUtils.isXLargeTablet(context)) {
            // The headline gets between 0 and 3 lines and the description gets the rest of 4. For
            // example, a 20-character title gives ceil(1.43) = 2 lines each, a 50-character title
            // gives min(4, 3) = 3 headline lines and 1 description line, and an empty title gives
            // 0 headline lines and 4 description lines.
            val titleMaxLine = min(ceil(content.title.length / 14.0).toInt(), 3)
            textHeading.maxLines = titleMaxLine
            textHeading.minLines = titleMaxLine
            val desc = 4 - titleMaxLine
            textTitle.maxLines = desc
            textTitle.minLines = desc
        }


        textPublisher.text = context.getString(R.string.ad_text)

        // The branches are tried in order, so a video hides the image even when a thumbnail URL
        // exists, and with neither, both media views are hidden.
        when {
            // 動画がある場合は優先的に映像を出す
            content.nativeAd.videoController.hasVideoContent() -> {
                videoThumbnail.visibility = View.VISIBLE
                imageThumbnail.visibility = View.GONE
            }
            // サムネのみの場合
            content.thumbnailUrl.isNotEmpty() -> {
                videoThumbnail.visibility = View.GONE
                imageThumbnail.visibility = View.VISIBLE
                val request = Glide.with(context).load(content.thumbnailUrl).transform(
                        CenterCrop(),
                        RoundedCorners(
                                context.resources.getDimensionPixelSize(
                                        R.dimen.index_image_round
                                )
                        )
                )
                request.transition(DrawableTransitionOptions.withCrossFade())
                request.diskCacheStrategy(DiskCacheStrategy.ALL).into(imageThumbnail)
            }
            else -> {
                videoThumbnail.visibility = View.GONE
                imageThumbnail.visibility = View.GONE
            }
        }


        // The asset views are registered before setNativeAd, so the ad is bound with the headline,
        // body, call-to-action and media views already in place.
        unifiedNativeAdView.bodyView = textTitle
        unifiedNativeAdView.callToActionView = textCallToAction
        unifiedNativeAdView.headlineView = textHeading
        unifiedNativeAdView.mediaView = videoThumbnail
        unifiedNativeAdView.imageView = imageThumbnail

        // データのバインド
        unifiedNativeAdView.setNativeAd(content.nativeAd)

        // ミュートボタンのセットアップ(Xwireのみ)
        if (content.adType == AdTypes.Xwire) {
            // A layout without ad_choice_image simply gets no mute handling. The cast of context
            // to FragmentActivity throws if the row lives in another kind of Context.
            view.findViewById<MuteImageView>(R.id.ad_choice_image)?.run {
                setOnClickListener {
                    // ミュートされたら広告のViewを非表示にする
                    (it as MuteImageView).mute(context as FragmentActivity) {
                        // INVISIBLE hides the muted ad but keeps its space in the list, so the
                        // rows below do not move.
                        view.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * リスト表示するコンテンツのデータをセットアップします
     * @param context Context
     * @param view 表示するView
     * @param content 表示するコンテンツ
     */
    private fun setContentData(context: Context, view: View, content: FeedContent) {
        val textTitle = view.findViewById<View>(R.id.text_title) as TextView
        val textTime = view.findViewById<View>(R.id.text_time) as TextView
        val textPublisher = view.findViewById<View>(R.id.text_publisher) as TextView
        val textSeparate = view.findViewById<View>(R.id.text_separate) as TextView
        val mediaThumbnail = view.findViewById<View>(R.id.media_thumbnail) as ImageView

        textTitle.text = content.title
        textTime.text = StringUtils.formatHumanizedDiff(content.date.time)
        // If there is no advertiser, only the publisher is shown. Otherwise, both names are
        // formatted through campaign_advertiser_text.
        textPublisher.text = when (content.advertiser.isEmpty()) {
            true -> {
                content.publisher
            }
            false -> {
                context.getString(R.string.campaign_advertiser_text, content.publisher, content.advertiser)
            }
        }

        // An empty thumbnail URL removes the image view entirely, so no Glide request is made for
        // it.
        when (content.thumbnailUrl.isEmpty()) {
            true -> {
                mediaThumbnail.visibility = View.GONE
            }
            false -> {
                mediaThumbnail.visibility = View.VISIBLE
                val url = content.thumbnailUrl
                val request = Glide.with(context)
                        .load(url)
                        .transform(
                                CenterCrop(),
                                RoundedCorners(
                                        context.resources.getDimensionPixelSize(
                                                R.dimen.index_image_round
                                        )
                                )
                        )
                request.transition(DrawableTransitionOptions.withCrossFade())
                request.diskCacheStrategy(DiskCacheStrategy.ALL).into(mediaThumbnail)
            }
        }
    }

    /**
     * リスト表示するコンテンツのデータをセットアップします
     * @param context Context
     * @param view 表示するView
     * @param content 表示するコンテンツ
     */
    private fun setData(context: Context, view: View, content: CommonContent) {
        // This dispatch must match createView, because each setter looks up IDs that exist only in
        // the layout built for its type.
        when (content) {
            is MediationAdContent -> {
                setAdContentData(context, view, content)
                // Each ad view adds its own scroll listener to the view tree while it is attached to
                // a window, and removes it when detached.
                content.viewableChange(context, view)
            }
            is FeedContent -> {
                setContentData(context, view, content)
            }
            else -> throw NoWhenBranchMatchedException("想定外のContentが来ている")
        }
    }

    /**
     * 表示Viewの可視状態が変更された際のイベントをハンドリングします
     * @param context Context
     * @param view View
     */
    private fun MediationAdContent.viewableChange(context: Context, view: View) {
        // Each call keeps its own flag inside the listener's closure, so every ad row tracks its
        // visibility on its own.
        var isImpressionSend = false
        //　todo: lifecycleをきちんと見てやる
        val scrollListener = ViewTreeObserver.OnScrollChangedListener {
            val drawRect = Rect()
            // getLocalVisibleRect overwrites the rectangle filled by getHitRect, and it returns
            // true when any part of the view is visible on screen.
            view.getHitRect(drawRect)
            when (view.getLocalVisibleRect(drawRect)) {
                true -> {
                    // While the row stays visible, further scroll events log nothing, because the
                    // flag is already set.
                    if (!isImpressionSend) {
                        AppLog.create(context).setCategory(AppLogEventUtils.Category.Ad)
                                .setName("impression").setAdPlace(AdPlace.RELATED)
                                .setAdType(this.adType)
                                .setProperty("text", title)
                                .setProperty("placement_id", placementId)
                                .setProperty("description", description ?: "")
                                .setProperty("image_url", thumbnailUrl).build()
                    }
                    // Once set, the flag blocks repeated logs until the row leaves the visible
                    // area.
                    isImpressionSend = (true)
                }

                // Going out of view clears the flag, so each time the row comes back into view,
                // one more impression is logged.
                false -> {
                    if (!isImpressionSend) {
                        return@OnScrollChangedListener
                    }
                    isImpressionSend = (false)
                }
            }
        }
        // setData runs before the row is added to relate_layout, so the row is normally not
        // attached yet and the listener is hooked up when it is attached.
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                v.viewTreeObserver.addOnScrollChangedListener(scrollListener)
            }

            override fun onViewDetachedFromWindow(v: View) {
                v.viewTreeObserver.removeOnScrollChangedListener(scrollListener)
            }
        })
        // An attachment that has already happened does not fire onViewAttachedToWindow, so an
        // already attached view needs the listener added right away.
        if (view.isAttachedToWindow) {
            view.viewTreeObserver.addOnScrollChangedListener(scrollListener)
        }
    }
}

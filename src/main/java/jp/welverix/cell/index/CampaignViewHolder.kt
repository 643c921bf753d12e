/*
 * Shows a horizontally paging strip of campaign items inside a list cell, with a call-to-action
 * text below it, and logs impressions and clicks. The pager adapter is built around the holder's
 * click handler, and the init block wires the adapter and the page-change listener into the pager.
 * setData loads the items, binds the call-to-action to the item on the current page, builds the
 * indicators through the listener and logs a first impression. After that, each page change logs
 * another impression and rebinds the call-to-action to the newly shown item.
 */
package jp.welverix.cell.index

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import jp.welverix.R
import jp.welverix.activity.NativeContentActivity
import jp.welverix.adapter.feed.CampaignPagerAdapter
import jp.welverix.extensions.expandArea
import jp.welverix.logic.CampaignPageChangeListener
import jp.welverix.logic.content.ContentOpenDispatcher
import jp.welverix.logic.tab.NewsTabManager
import jp.welverix.model.MarginDivider
import jp.welverix.model.content.CampaignContent
import jp.welverix.model.content.CampaignParentFeedContent
import jp.welverix.model.content.Content
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.Tab
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const

class CampaignViewHolder(val view: View) : RecyclerView.ViewHolder(view),
        IndexViewHolder<Content>, MarginDivider {

    /**
     * The MarginDivider values give no top divider and the same index_vertical_margin above and
     * below the cell.
     */
    override val drawTopDivider = false
    override val top = view.context.resources.getDimensionPixelSize(R.dimen.index_vertical_margin)
    override val bottom = view.context.resources.getDimensionPixelSize(R.dimen.index_vertical_margin)

    /**
     * キャンペーンのクリック処理
     */
    val campaignClickHandler: (CampaignContent, CampaignClick, Int) -> Unit = handler@{ campaignContent, campaignClick, position ->
        if (campaignClick == CampaignClick.Content) {
            // A content click logs "open" with the page position and then opens the campaign item,
            // passing Tab.Overall.id rather than the item's own tabId.
            AppLog.create(view.context)
                    .setCategory(AppLogEventUtils.Category.Campaign)
                    .setName("open")
                    .setProperty("position", position)
                    .setProperty("text", campaignContent.title)
                    .setProperty("tab", campaignContent.tabId)
                    .setProperty("uid", campaignContent.uid)
                    .build()

            ContentOpenDispatcher(view.context).open(campaignContent, Tab.Overall.id)
        } else {
            val context = view.context
            // Any click other than Content looks up the campaign's tab by its tabId, and a null
            // result leads to the toast below.
            val tab = NewsTabManager(context).find(campaignContent.tabId)
            if (tab != null) {
                AppLog.create(view.context)
                        .setCategory(AppLogEventUtils.Category.Media)
                        .setName("to_feed")
                        .setProperty("from", "campaign")
                        .setProperty("tab", tab.id)
                        .build()

                val intent = NativeContentActivity.createIntent(view.context, tab)
                // startActivityForResult needs an Activity, so a view context that is not one also
                // falls through to the toast.
                val activity = view.context as? Activity
                if (activity != null) {
                    activity.startActivityForResult(intent, Const.OPEN_CONTENT_REQUEST_CODE)
                    // Returning here skips the toast, so the toast is shown only when the tab is
                    // not found or the context is not an Activity.
                    return@handler
                }
            }
            Toast.makeText(view.context, R.string.campaign_not_found, Toast.LENGTH_SHORT).show()
        }
    }

    /** Campaignのアダプター */
    val adapter = CampaignPagerAdapter(campaignClickHandler)

    /** キャンペーン画像のViewPager */
    val viewPager: ViewPager = view.findViewById(R.id.view_pager)!!

    /** 画像のコンテナ */
    private val imageViewContainer: FrameLayout = view.findViewById(R.id.layout_image_container)!!

    /** インジケータコンテナ */
    private val indicatorContainer: LinearLayout = view.findViewById(R.id.layout_indicator_container)!!

    /** 押すところ */
    val textCampaignCTA: TextView = view.findViewById(R.id.text_campaign_cta)!!

    /** ページ変更リスナー */
    private val campaignPageChangeListener: CampaignPageChangeListener =
            CampaignPageChangeListener(imageViewContainer, indicatorContainer) { position ->
                val item = adapter.getItem(position)
                // The impression is logged and the call-to-action rebound only when the adapter
                // returns an item for the new position.
                if (item != null) {
                    AppLog.create(view.context)
                            .setCategory(AppLogEventUtils.Category.Campaign)
                            .setName("impression")
                            .setProperty("position", position)
                            .setProperty("text", item.title)
                            .setProperty("follow_up", !item.followUpContents.isEmpty())
                            .setProperty("tab", item.tabId)
                            .setProperty("uid", item.uid)
                            .build()

                    // コンテンツをセット
                    textCampaignCTA.setOnClickListener {
                        // This replaces the listener set in setData, so a button press targets the
                        // item now on screen; the position is read when the click happens.
                        campaignClickHandler(item, CampaignClick.Button, viewPager.currentItem)
                    }
                }
            }

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so viewPager,
     * adapter and the listener already exist here.
     */
    init {
        val windowManager = view.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        val displayWidth = point.x
        val campaignItemWidth = view.context.resources.getDimensionPixelSize(R.dimen.campaign_section_content_width)
        val indexItemMargin = view.context.resources.getDimensionPixelSize(R.dimen.index_horizontal_margin)

        /////////////////////////////////////////
        // ViewPager
        viewPager.adapter = adapter

        // ViewPager初期設定
        viewPager.clipToPadding = false

        // ViewPagerの左右にpaddingを加えてアイテムを中央揃え
        val padding = (displayWidth - campaignItemWidth - indexItemMargin * 2) / 2
        // With clipToPadding off, the neighbouring pages show inside this padding. For example, a
        // 1080 px display, a 900 px item and a 30 px margin give (1080 - 900 - 60) / 2 = 60 px on
        // each side.
        viewPager.setPadding(padding, 0, padding, 0)

        // ItemのmarginをViewPager側で表現
        viewPager.pageMargin = indexItemMargin

        // リスナーたちをセット
        viewPager.addOnPageChangeListener(campaignPageChangeListener)
    }

    /**
     * `content`を`id`上に表示するための初期化処理を行う
     * 画像のサイズや文言などのセットをする。
     */
    override fun <T : TabId> setData(
            context: Context,
            content: Content,
            id: T,
            status: ItemStatus
    ) {
        // The cast throws ClassCastException for any other Content type, so this holder must only
        // be bound to CampaignParentFeedContent.
        val contentWrapper = content as CampaignParentFeedContent
        // コンテンツをセット
        adapter.updateItems(contentWrapper.campaignContents)

        // currentItem carries over when a recycled holder is bound again, so campaignContents must
        // hold at least currentItem + 1 entries or this lookup throws.
        val campaignContent = contentWrapper.campaignContents[viewPager.currentItem]

        // コンテンツをセット
        textCampaignCTA.setOnClickListener {
            // The item is fixed when the data is bound, but the position is read at click time; a
            // page change later replaces this listener.
            campaignClickHandler(campaignContent, CampaignClick.Button, viewPager.currentItem)
        }

        // タッチ領域をmiddle_margin分広げる
        val margin = context.resources.getDimensionPixelSize(R.dimen.middle_margin)
        textCampaignCTA.expandArea(margin)

        // インジケータの生成
        campaignPageChangeListener.updateContainers(view.context, contentWrapper)

        // 最初のログを送信
        AppLog.create(view.context)
                .setCategory(AppLogEventUtils.Category.Campaign)
                .setName("impression")
                .setProperty("position", viewPager.currentItem)
                .setProperty("text", campaignContent.title)
                .setProperty("follow_up", !campaignContent.followUpContents.isEmpty())
                .setProperty("tab", campaignContent.tabId)
                .setProperty("uid", campaignContent.uid)
                .build()
    }
}

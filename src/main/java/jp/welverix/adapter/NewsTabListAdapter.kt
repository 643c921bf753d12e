/*
 * Drives a RecyclerView of news-tab settings made of section headers and media rows. Each
 * NewsTabSetting pairs an optional NewsTab with an ITEM_TYPE, and that type's int becomes the view
 * type. onCreateViewHolder makes a MediaSectionViewHolder for 0 and 1 and a MediaCellViewHolder
 * for anything else, and onBindViewHolder casts the holder back using the same item type. Media
 * rows report taps to the shared SettingClickListener, then ask the adapter to rebind that row
 * through followListener.
 */
package jp.welverix.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import jp.welverix.R
import jp.welverix.cell.setting.SettingClickListener
import jp.welverix.cell.setting.SettingViewHolder
import jp.welverix.model.NoDivider
import jp.welverix.model.tabs.NewsTab
import jp.welverix.model.tabs.TabType
import jp.welverix.util.L

class NewsTabListAdapter(
    private val context: Context,
    private val newsTabList: List<NewsTabSetting>,
    listener: SettingClickListener<ITEM_TYPE>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Row model in which section rows carry a null newsTab, so every accessor below throws when
     * called on one. id() throws a checked IllegalAccessException, while the others throw
     * IllegalAccessError.
     */
    class NewsTabSetting(val newsTab: NewsTab?, val itemType: ITEM_TYPE) {

        fun shortName(): String {
            return newsTab?.shortName ?: throw IllegalAccessError("ITEM TYPE が セクションの時にアクセス不可")
        }

        fun fullName(): String {
            return newsTab?.fullName ?: throw IllegalAccessError("ITEM TYPE が セクションの時にアクセス不可")
        }

        @Throws(IllegalAccessException::class)
        fun id(): Int {
            return newsTab?.id ?: throw IllegalAccessException("NewsTab Null : Error")
        }

        fun icon(): String {
            return newsTab?.icon?.url ?: throw IllegalAccessError("ITEM TYPE が セクションの時にアクセス不可")
        }

        fun priority(): Int {
            return newsTab?.priority ?: throw IllegalAccessError("ITEM TYPE が セクションの時にアクセス不可")
        }

        fun autoDisplay(): Boolean {
            return newsTab?.autoDisplay ?: throw IllegalAccessError("ITEM TYPE が セクションの時にアクセス不可")
        }

        fun isSubscribe(): Boolean {
            return newsTab?.isSubscribe ?: throw IllegalAccessError("ITEM TYPE が セクションの時にアクセス不可")
        }

        fun type(): TabType {
            return newsTab?.type ?: throw IllegalAccessError("ITEM TYPE が セクションの時にアクセス不可")
        }
    }

    override fun getItemCount(): Int {
        return newsTabList.size
    }

    /**
     * Because the enum's int is the view type, the two section types get separate holder pools
     * even though they share a layout.
     */
    override fun getItemViewType(position: Int): Int {
        return newsTabList[position].itemType.type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        L.e(newsTabList[position].itemType.name)
        // Each cast must agree with the holder that onCreateViewHolder chose for the same type
        // value, or it throws ClassCastException.
        when (newsTabList[position].itemType) {
            ITEM_TYPE.キャンペーンメディアセクション,
            ITEM_TYPE.特集メディアセクション -> {
                (holder as MediaSectionViewHolder).updateView()
            }
            // If the tab is null, setData returns early and the recycled row keeps showing its
            // previous content.
            ITEM_TYPE.メディアセル -> {
                (holder as MediaCellViewHolder).setData(context, newsTabList[position].newsTab)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        // Types 0 and 1 get a section header, and every other value, unknown ones included, gets a
        // media cell wired to the current listener and followListener.
        return when (viewType) {
            ITEM_TYPE.キャンペーンメディアセクション.type,
            ITEM_TYPE.特集メディアセクション.type -> MediaSectionViewHolder(inflater.inflate(R.layout.list_setting_section, parent, false), viewType)
            else -> MediaCellViewHolder(inflater.inflate(R.layout.list_media_cell, parent, false), listener, followListener)
        }
    }

    interface NewsTabClickListener {
        fun click(position: Int)
    }

    interface NewsTabViewSetDataListener {
        fun setData(context: Context, tab: NewsTab?)
    }

    /**
     * The type values must stay distinct, because getItemViewType and onCreateViewHolder go by the
     * int alone.
     */
    enum class ITEM_TYPE(val type: Int) {
        キャンペーンメディアセクション(0),
        特集メディアセクション(1),
        メディアセル(2);
    }

    /**
     * Each MediaCellViewHolder captures this when it is created, so assigning a new listener only
     * reaches holders made afterwards.
     */
    internal var listener = listener
    // Redraws the row after its follow or subscribe state was toggled
    private val followListener = object : NewsTabClickListener {
        override fun click(position: Int) {
            notifyItemChanged(position)
        }
    }

    /**
     * Header row whose text is chosen from the view type it was created with; any other type shows
     * empty text.
     */
    class MediaSectionViewHolder(itemView: View, private val type: Int) : SettingViewHolder(itemView), NoDivider {
        private val textSection = itemView.findViewById<View>(R.id.text_section) as TextView
        override fun updateView() {
            val text: CharSequence = when {
                type == ITEM_TYPE.キャンペーンメディアセクション.type -> {
                    itemView.context.getText(R.string.setting_media_campaign)
                }
                type == ITEM_TYPE.特集メディアセクション.type -> {
                    itemView.context.getText(R.string.setting_media_feature)
                }
                else -> {
                    ""
                }
            }
            textSection.text = text
        }
    }

    /**
     * Each tap sends the row's adapterPosition, ITEM_TYPE.メディアセル and the tapped VIEW_TYPE to
     * listener. Follow and subscribe taps then call followListener, so the row is rebound from its
     * tab.
     */
    class MediaCellViewHolder(itemView: View, private val listener: SettingClickListener<ITEM_TYPE>, followListener: NewsTabClickListener) : RecyclerView.ViewHolder(itemView), NewsTabViewSetDataListener {

        enum class VIEW_TYPE() {
            TITLE, FOLLOW, SUBSCRIBE
        }

        val titleView = itemView.findViewById<View>(R.id.view_title) as View
        val mediaLogo = itemView.findViewById<View>(R.id.media_logo) as ImageView
        val mediaName = itemView.findViewById<View>(R.id.media_name) as TextView
        val mediaFollow = itemView.findViewById<View>(R.id.media_follow) as TextView
        val noticeView = itemView.findViewById<View>(R.id.view_notice) as View
        val subscribeSwitch = itemView.findViewById<View>(R.id.receive_notice_subscribe) as SwitchCompat

        init {
            titleView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.click(adapterPosition, ITEM_TYPE.メディアセル, VIEW_TYPE.TITLE)
                }
            })
            noticeView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // setData enables the switch only while the tab's autoDisplay is true, so
                    // tapping the notice area of an unfollowed media does nothing.
                    if (subscribeSwitch.isEnabled) {
                        listener.click(adapterPosition, ITEM_TYPE.メディアセル, VIEW_TYPE.SUBSCRIBE)
                        // This runs after the setting listener, so any change that listener makes
                        // to the tab is what the rebind shows.
                        followListener.click(adapterPosition)
                    }
                }
            })
            mediaFollow.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.click(adapterPosition, ITEM_TYPE.メディアセル, VIEW_TYPE.FOLLOW)
                    followListener.click(adapterPosition)
                }
            })
            // This makes the same two calls as the notice area but without the enabled check,
            // since a disabled switch gets no click callbacks.
            subscribeSwitch.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    listener.click(adapterPosition, ITEM_TYPE.メディアセル, VIEW_TYPE.SUBSCRIBE)
                    followListener.click(adapterPosition)
                }
            })
        }

        override fun setData(context: Context, tab: NewsTab?) {
            if (tab == null) return
            // Reload the logo only when the bound icon URL changed
            if (mediaLogo.tag != tab.icon.url) {
                // The image is center-cropped first, then its corners are rounded with a radius
                // taken from index_image_round.
                val req = Glide.with(context).load(tab.icon.url)
                    .transform(CenterCrop(), RoundedCorners(context.resources.getDimensionPixelSize(R.dimen.index_image_round)))
                req.transition(DrawableTransitionOptions.withCrossFade())
                req.diskCacheStrategy(DiskCacheStrategy.ALL).into(mediaLogo)
                // The tag records the URL that is now loading, so rebinding the same tab, for
                // example after a follow toggle, skips a second load.
                mediaLogo.tag = tab.icon.url
            }
            mediaName.text = tab.shortName
            // A followed tab (autoDisplay true) shows the following label in gray on the unfollow
            // shape; otherwise the row shows the follow label in the key color.
            if (tab.autoDisplay) {
                mediaFollow.setTextColor(context.getColor(R.color.gray))
                mediaFollow.setBackgroundResource(R.drawable.shape_media_to_unfollow)
                mediaFollow.text = context.getString(R.string.setting_media_following)
            } else if (!tab.autoDisplay) {
                mediaFollow.setTextColor(context.getColor(R.color.key))
                mediaFollow.setBackgroundResource(R.drawable.shape_media_to_follow)
                mediaFollow.text = context.getString(R.string.setting_media_follow)
            }
            // Subscribing is possible only for followed media, and isChecked still mirrors
            // isSubscribe while the switch is disabled.
            subscribeSwitch.isEnabled = tab.autoDisplay
            subscribeSwitch.isChecked = tab.isSubscribe
        }
    }
}

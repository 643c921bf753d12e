/*
 * Binds one train status item into a list row by looking up the train's display name from its
 * code, showing the raw status string, and turning that string into a TrainStatus that sets the
 * text color and icon. The published time is shown as text, and an impression is logged when the
 * row is bound with ItemStatus.NORMAL.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.logic.TrainModuleManager
import jp.welverix.model.TrainStatus
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.SubscribeTrainContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.StringUtils

/**
 * 遅延・運休情報のテンプレートクラス
 */
class SubscribeTrainViewHolder(val view: View) : RecyclerView.ViewHolder(view), IndexViewHolder<Content> {
    /**
     * Each view is looked up once when the holder is created, and the non-null assertions make
     * creation throw if the layout lacks any of these ids.
     */
    private val imageStatus: ImageView = view.findViewById(R.id.image_status)!!
    private val textTrainName: TextView = view.findViewById(R.id.text_train_title)!!
    private val textTrainStatus: TextView = view.findViewById(R.id.text_train_status)!!
    private val textPublishedAt: TextView = view.findViewById(R.id.text_time)!!

    override fun <T : TabId> setData(context: Context, content: Content, t: T, status: ItemStatus) {
        val subscribeTrainContent = content as SubscribeTrainContent
        // A new TrainModuleManager is made on every bind, and the shown name is taken from the
        // entry it returns for the content's trainCode.
        val trainName = TrainModuleManager(context).getTrainWithCode(subscribeTrainContent.trainCode).name
        textTrainName.text = trainName
        val type = subscribeTrainContent.type

        // The label always shows the unparsed type string, even when the parsed TrainStatus is
        // Unknown.
        this.textTrainStatus.text = type
        // Only 平常運転, 運転再開 and Blank get train_green, and the other branches all use train_red with
        // one of three icons.
        when (TrainStatus.fromString(type)) {
            TrainStatus.平常運転, TrainStatus.運転再開, TrainStatus.Blank -> {
                textTrainStatus.setTextColor(context.getColor(R.color.train_green))
                imageStatus.setImageResource(R.drawable.icn_train_resumption)
            }
            TrainStatus.運転見合わせ -> {
                textTrainStatus.setTextColor(context.getColor(R.color.train_red))
                imageStatus.setImageResource(R.drawable.icn_train_suspended)
            }
            TrainStatus.列車遅延, TrainStatus.障害発生中 -> {
                textTrainStatus.setTextColor(context.getColor(R.color.train_red))
                imageStatus.setImageResource((R.drawable.icn_train_delay_change))
            }
            TrainStatus.状況確認中, TrainStatus.Unknown -> {
                textTrainStatus.setTextColor(context.getColor(R.color.train_red))
                imageStatus.setImageResource(R.drawable.icn_train_ontime_confirmation)
            }
        }
        // The time text comes from StringUtils.formatHumanizedDiff applied to the numeric value of
        // publishedAt.
        textPublishedAt.text = StringUtils.formatHumanizedDiff(subscribeTrainContent.publishedAt.time)

        // Logging happens only for NORMAL binds, so rows bound with any other ItemStatus are
        // filled in without an impression entry.
        if (status == ItemStatus.NORMAL) {
            AppLog.create(context)
                    .setCategory(AppLogEventUtils.Category.Article)
                    .setName("impression")
                    .setProperty("position", adapterPosition)
                    .setProperty("text", subscribeTrainContent.title)
                    .setProperty("follow_up", if (content is FeedContent) content.followUpContents.isNotEmpty() else false)
                    .setProperty("tab", t.id)
                    .setProperty("url", "welverix://article/" + subscribeTrainContent.uid)
                    .build()
        }
    }
}

/*
 * Fills a list cell with one train route's service status: the route name looked up from the train
 * code, the raw status text colored green or red by its parsed TrainStatus, and a humanized
 * publish time. When the item's status is NORMAL, binding also records an article impression log.
 */
package jp.welverix.cell.index

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.logic.TrainModuleManager
import jp.welverix.model.TrainStatus
import jp.welverix.model.content.Content
import jp.welverix.model.content.FeedContent
import jp.welverix.model.content.PrefectureTrainContent
import jp.welverix.model.logs.AppLog
import jp.welverix.model.tabs.TabId
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.StringUtils

class PrefectureTrainViewHolder(val view: View)
    : RecyclerView.ViewHolder(view), IndexViewHolder<Content> {

    private val textTitle: TextView = view.findViewById(R.id.text_train_title)!!
    private val textStatus: TextView = view.findViewById(R.id.text_train_status)!!
    private val textPublishedAt: TextView = view.findViewById(R.id.text_time)!!
    
    override fun <T : TabId> setData(
        context: Context,
        content: Content,
        t: T,
        status: ItemStatus
    ) {
        val trainResult = content as PrefectureTrainContent
        // A new TrainModuleManager is built on each bind, only to resolve the train code into a
        // route name.
        val trainManager = TrainModuleManager(context)
        val routeName = trainManager.getTrainWithCode(trainResult.trainCode).name

        textTitle.text = routeName
        textStatus.text = trainResult.type

        // The when has no else branch, so adding a TrainStatus value stops compilation until it is
        // placed here. Three values, including Blank, map to green, and the other five, including
        // Unknown, map to red.
        val color = when(TrainStatus.fromString(trainResult.type)) {
            TrainStatus.平常運転, TrainStatus.運転再開, TrainStatus.Blank -> R.color.train_green
            TrainStatus.運転見合わせ, TrainStatus.列車遅延, TrainStatus.障害発生中,
            TrainStatus.状況確認中, TrainStatus.Unknown -> R.color.train_red
        }
        textStatus.setTextColor(ContextCompat.getColor(context, color))

        textPublishedAt.text = StringUtils.formatHumanizedDiff(
                trainResult.publishedAt.time)

        if(status == ItemStatus.NORMAL){
            AppLog.create(context)
                    .setCategory(AppLogEventUtils.Category.Article).setName("impression")
                    .setProperty("position", adapterPosition)
                    .setProperty("text", trainResult.title)
                    .setProperty("follow_up", (content as? FeedContent)?.followUpContents?.isNotEmpty() ?: false)
                    .setProperty("tab", t.id)
                    .setProperty("url", "welverix://article/${trainResult.uid}")
                    .build()
        }
    }
}

/*
 * Shows one incident cluster item in a bottom sheet that starts hidden and can be hidden. The
 * constructor binds the behavior and child views, and update fills the title, live badge, place,
 * time and post list. The state property and addBottomSheetCallback pass straight through to the
 * behavior, which is how callers open, close and watch the sheet.
 */
package jp.welverix.logic.map

import android.text.format.DateFormat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.google.android.material.bottomsheet.BottomSheetBehavior

import jp.welverix.R
import jp.welverix.model.map.IncidentFeatureClusterItem
import jp.welverix.model.map.MapCategory

/**
 * 事件・事故などの詳細を表示するボトムシート (layout view_bottom_sheet_incident): category, place,
 * time, whether it is live, and the posts about it.
 */
class IncidentBottomSheet(private val view: View) : BottomSheetInterface<IncidentFeatureClusterItem> {
    private val sheetIncidentBehavior: BottomSheetBehavior<View> =
        BottomSheetBehavior.from(view).apply {
            // Set before STATE_HIDDEN, because the behavior only accepts the hidden state once
            // hiding is allowed.
            isHideable = true
            state = BottomSheetBehavior.STATE_HIDDEN
        }

    /**
     * A layout missing any of these ids throws here, at construction.
     */
    private val toolbar: Toolbar = view.findViewById<Toolbar>(R.id.toolbar_incident)!!
    private val textLive: TextView = view.findViewById<TextView>(R.id.text_live)!!
    private val textPlace: TextView = view.findViewById<TextView>(R.id.text_place)!!
    private val textTime: TextView = view.findViewById<TextView>(R.id.text_time)!!
    private val layoutPosts: LinearLayout = view.findViewById<LinearLayout>(R.id.layout_posts)!!

    init {
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close_24)
        toolbar.setNavigationOnClickListener {
            sheetIncidentBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        }
    }

    /**
     * Timestamps are seconds since the epoch.
     */
    private fun formatTime(seconds: Float): CharSequence =
        DateFormat.format("yyyy年MM月dd日 HH:mm", (seconds * 1000).toLong())

    override fun update(item: IncidentFeatureClusterItem) {
        val context = view.context
        // A category that fromString does not recognise gives a null title.
        toolbar.title = MapCategory.fromString(item.properties.category)?.name(context)
        textLive.visibility = if (item.properties.isLive) View.VISIBLE else View.GONE
        textPlace.text = item.properties.place
        // The seconds are multiplied by 1000, so 90.5 becomes 90500 ms.
        textTime.text = context.getString(R.string.map_incident_time, formatTime(item.properties.timestamp))

        // One text per post, newest first.
        layoutPosts.removeAllViews()
        // The sort is stable, so posts with equal timestamps keep their incoming order.
        val posts = item.properties.posts.sortedByDescending { it.timestamp }
        // An empty list gets a single placeholder text, and the loop below then adds nothing.
        if (posts.isEmpty()) {
            layoutPosts.addView(TextView(context).apply { setText(R.string.map_incident_posts_empty) })
        }
        posts.forEach { post ->
            layoutPosts.addView(TextView(context).apply {
                text = "${post.user.name}  ${formatTime(post.timestamp)}\n${post.text}"
                setPadding(0, 0, 0, context.resources.getDimensionPixelSize(R.dimen.small_margin))
            })
        }
    }

    override fun addBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        sheetIncidentBehavior.addBottomSheetCallback(callback)
    }

    /**
     * Reads and writes go straight to the behavior, so setting an expanded state here opens the
     * sheet.
     */
    override var state: Int
        set(value) {
            sheetIncidentBehavior.state = value
        }
        get() = sheetIncidentBehavior.state
}

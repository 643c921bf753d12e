/*
 * Fills a summary panel of infection counts for the current prefecture. refresh first shows "--"
 * placeholders next to the prefecture labels, then asks MapDataRepository for MapStats and
 * rewrites every label from the callback. The widgets are looked up once in the constructor, so
 * repeated refresh calls reuse the same views.
 */
package jp.welverix.logic.map

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import jp.welverix.R
import jp.welverix.model.map.MapStats
import jp.welverix.util.AreaUtils
import jp.welverix.util.Const

/**
 * The context formats strings and looks up the area; the view is only used to find the widgets.
 */
class MapSummaryController(private val context: Context, view: View) :
    MapSummaryInterface {

    /**
     * Each lookup uses !!, so construction throws NullPointerException if the given view lacks any
     * of these ids.
     */
    private val layoutSummary: LinearLayout = view.findViewById(R.id.layout_summary)!!
    private val textNationalCount: TextView = view.findViewById(R.id.text_national_count)!!
    private val textPrefecture: TextView = view.findViewById(R.id.text_prefecture)!!
    private val textPrefectureCount: TextView =
        view.findViewById(R.id.text_prefecture_count)!!
    private val textPrefectureWeek: TextView =
        view.findViewById(R.id.text_prefecture_week)!!
    private val textPrefectureWeekCount: TextView =
        view.findViewById(R.id.text_prefecture_week_count)!!
    private val textPopulation: TextView =
        view.findViewById(R.id.text_prefecture_population)!!
    private val textPopulationCount: TextView =
        view.findViewById(R.id.text_prefecture_population_count)!!

    /**
     * Nothing is cached: every call resets all labels and starts a new fetch.
     */
    override fun refresh() {
        // Inside run, the area returned by currentArea for the context and Const.AREA_CODE_TOKYO
        // is `this`, which is later passed as the fetch id.
        AreaUtils.currentArea(context, Const.AREA_CODE_TOKYO).run {
            val prefectureName = AreaUtils.getPrefecture(this).name
            // Placeholders stop numbers from an earlier refresh from showing while the new fetch
            // is pending.
            textNationalCount.text = context.getString(
                R.string.map_summary_count,
                "--"
            )
            textPrefectureCount.text = context.getString(
                R.string.map_summary_count,
                "--"
            )
            textPrefectureWeekCount.text = context.getString(
                R.string.map_summary_count,
                "--"
            )
            textPopulationCount.text = context.getString(
                R.string.map_summary_count,
                "--"
            )
            textPrefecture.text = context.getString(
                R.string.map_summary_prefecture, prefectureName
            )
            textPrefectureWeek.text = context.getString(
                R.string.map_summary_prefecture_week, prefectureName
            )
            textPopulation.text = context.getString(
                R.string.map_summary_prefecture_week_population, prefectureName
            )
            // A null result or a null field shows "--" again. For example, a null weekly count
            // renders map_summary_count with "--" while the other counts show their numbers. The
            // prefecture labels are set again with the name captured before the fetch.
            MapDataRepository().fetchStats(
                id = this,
                callback = { result: MapStats? ->
                    textNationalCount.text = context.getString(
                        R.string.map_summary_count,
                        result?.nationalInfectedPeople?.toString() ?: "--"
                    )
                    textPrefectureCount.text = context.getString(
                        R.string.map_summary_count,
                        (result?.prefectureInfectedPeople ?: "--").toString()
                    )
                    textPrefectureWeekCount.text = context.getString(
                        R.string.map_summary_count,
                        result?.prefectureInfectedPeopleAWeek?.toString() ?: "--"
                    )
                    textPopulationCount.text = context.getString(
                        R.string.map_summary_count,
                        result?.prefectureInfectedPeopleAWeekPerPopulation?.toString() ?: "--"
                    )
                    textPrefecture.text = context.getString(
                        R.string.map_summary_prefecture, prefectureName
                    )
                    textPrefectureWeek.text = context.getString(
                        R.string.map_summary_prefecture_week, prefectureName
                    )
                    textPopulation.text = context.getString(
                        R.string.map_summary_prefecture_week_population, prefectureName
                    )
                }
            )
        }
    }
}

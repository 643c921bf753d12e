/*
 * Lets the user pick a city on top of InstantSearchActivity. It supplies CityModuleManager as the
 * data source, the area title and hint, and a prefecture code read from the launch intent.
 * initAdapter lists that prefecture's cities. Tapping a city shows a toast, moves the current area
 * and city codes into the OLD_ preference keys, stores the new ones, and finishes with RESULT_OK.
 * Cancelling sets no result.
 */
package jp.welverix.activity

import android.content.Context
import android.content.Intent
import android.widget.Toast
import jp.welverix.R
import jp.welverix.adapter.InstantSearchAdapter
import jp.welverix.logic.CityModuleManager
import jp.welverix.logic.RealmBuiltInModuleManager
import jp.welverix.model.databases.RealmCity
import jp.welverix.util.AreaUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils

class CitySearchActivity : InstantSearchActivity<RealmCity>() {

    override val realmManager: RealmBuiltInModuleManager<RealmCity> by lazy {
        CityModuleManager(this)
    }

    override val toolBarTitleResource = R.string.setting_area
    override val searchHintResource: Int = R.string.area_search_hint
    /**
     * Falls back to -1 when the extra is missing; the same value is passed to instantSearch here
     * and in the base class's query listener.
     */
    override val prefectureCode: Int by lazy {
        intent.getIntExtra(ARG_PREFECTURE, -1)
    }

    override fun initAdapter() {
        // The first list is queried without search text; later text changes in the base class
        // replace it with filtered results.
        val results = realmManager.instantSearch(realm, prefectureCode)
        detailAdapter = InstantSearchAdapter(this, results,
                object: InstantSearchActivity.ListCallback<RealmCity> {
                    override fun onClick(item: RealmCity) {
                        val pref = AreaUtils.getPrefecture(item.prefectureCode)
                        Toast.makeText(this@CitySearchActivity,
                                getString(R.string.area_changed_text,
                                        pref.name + item.name),
                                Toast.LENGTH_SHORT)
                                .show()
                        // The old values must be read before the new ones are written, so the OLD_
                        // keys keep the previous choice: if AREA_CODE held 13 and the user taps a
                        // city in prefecture 27, OLD_AREA_CODE becomes 13 and AREA_CODE becomes
                        // 27.
                        PreferenceUtils.apply {
                            val pref = loadInt(this@CitySearchActivity, Const.IntegerKeys.AREA_CODE)
                            saveInt(this@CitySearchActivity, Const.IntegerKeys.OLD_AREA_CODE, pref)
                            saveInt(this@CitySearchActivity, Const.IntegerKeys.AREA_CODE, item.prefectureCode)
                            val city = loadString(this@CitySearchActivity, Const.StringKeys.CITY_CODE)
                            saveString(this@CitySearchActivity, Const.StringKeys.OLD_CITY_CODE, city)
                            saveString(this@CitySearchActivity, Const.StringKeys.CITY_CODE, item.code)
                        }
                        setResult(RESULT_OK)
                        finish()
                    }
                })
    }

    /**
     * Back and home call this and then finish without setting a result, so the caller receives the
     * default RESULT_CANCELED.
     */
    override fun setCancelResult(text: String) = Unit

    companion object {

        private const val ARG_PREFECTURE = "arg_prefecture"

        fun createIntent(context: Context, prefectureCode: Int): Intent {
            return Intent(context, CitySearchActivity::class.java).apply {
                putExtra(ARG_PREFECTURE, prefectureCode)
            }
        }
    }
}

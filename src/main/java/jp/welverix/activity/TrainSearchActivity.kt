/*
 * Instant-search list of trains backed by TrainModuleManager. A tapped train is sent back to
 * TrainSettingActivity as an OK result with the list position that createIntent stored.
 * setCancelResult gives a cancelled result carrying text, built by
 * TrainSettingActivity.cancelIntent.
 */
package jp.welverix.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import jp.welverix.R
import jp.welverix.adapter.InstantSearchAdapter
import jp.welverix.logic.RealmBuiltInModuleManager
import jp.welverix.logic.TrainModuleManager
import jp.welverix.model.databases.RealmTrain
import jp.welverix.util.Const

class TrainSearchActivity : InstantSearchActivity<RealmTrain>() {

    /**
     * lazy delays creating the manager until first access, after the activity exists and can serve
     * as its Context.
     */
    override val realmManager: RealmBuiltInModuleManager<RealmTrain> by lazy { TrainModuleManager(this) }

    override val prefectureCode = Const.DEFAULT_AREA_CODE

    override val toolBarTitleResource = R.string.setting_train

    override val searchHintResource = R.string.train_search_hint

    /**
     * -1 when the caller gave no position; the value is passed back unchanged in the result.
     */
    private val clickPosition: Int by lazy {
        intent.getIntExtra(ARG_POSITION, -1)
    }

    override fun initAdapter() {
        val trains = realmManager.instantSearch(realm)
        detailAdapter = InstantSearchAdapter(this, trains, object : ListCallback<RealmTrain> {
            // Looks the train up again by code through a new TrainModuleManager and returns that,
            // not the search row. It shows a toast, sets the OK result, then finishes so the
            // caller gets it.
            override fun onClick(train: RealmTrain) {
                Toast.makeText(this@TrainSearchActivity, getString(R.string.train_changed_text, train.name),
                        Toast.LENGTH_SHORT).show()
                val trainManager = TrainModuleManager(this@TrainSearchActivity)
                setResult(Activity.RESULT_OK, TrainSettingActivity.resultIntent(this@TrainSearchActivity, clickPosition,
                        trainManager.getTrainWithCode(train.code)))
                finish()
            }
        })
    }

    override fun setCancelResult(text: String) {
        setResult(Activity.RESULT_CANCELED, TrainSettingActivity.cancelIntent(this, text))
    }

    companion object {

        private const val ARG_POSITION = "arg_position"

        /**
         * position is stored unchanged and later returned as clickPosition.
         */
        fun createIntent(context: Context, position: Int): Intent {
            val intent = Intent(context, TrainSearchActivity::class.java)
            intent.putExtra(ARG_POSITION, position)
            return intent
        }
    }
}

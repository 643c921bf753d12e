/*
 * Shows a list of train settings and keeps the device's subscription to the train-status push
 * topic in step with a stored preference. Toggling the 購読セル row only writes preferences; onResume
 * records the preference value, and onPause compares it with the current value and subscribes or
 * unsubscribes only when it changed, logging the change. Results from an activity started from
 * here either replace one row in the adapter (RESULT_OK) or log a search keyword
 * (RESULT_CANCELED). The companion builds the intents, and the result and cancel intents carry the
 * extras that onActivityResult reads back.
 */
package jp.welverix.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import jp.welverix.R
import jp.welverix.adapter.TrainAdapter
import jp.welverix.cell.setting.SettingClickListener
import jp.welverix.logic.topics.PushSubscribeManager
import jp.welverix.model.Train
import jp.welverix.model.logs.AppLog
import jp.welverix.model.topics.FCMTopic
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils

class TrainSettingActivity : AppCompatActivity() {

    companion object {
        val ARG_POSITION_RESULT = "arg_position_result"
        val ARG_TRAIN_RESULT = "arg_train_result"
        val ARG_KEYWORD_CANCEL = "arg_keyword_cancel"

        fun createIntent(context: Context) = Intent(context, TrainSettingActivity::class.java)

        fun cancelIntent(context: Context, keyword: String): Intent {
            return Intent(context, TrainSettingActivity::class.java).apply {
                putExtra(ARG_KEYWORD_CANCEL, keyword)
            }
        }

        /**
         * Packs the row index and the edited Train under the keys that onActivityResult reads on
         * RESULT_OK.
         */
        fun resultIntent(context: Context, position: Int, train: Train): Intent {
            return Intent(context, TrainSettingActivity::class.java).apply {
                putExtra(ARG_POSITION_RESULT, position)
                putExtra(ARG_TRAIN_RESULT, train)
            }
        }
    }

    /**
     * Created lazily on first access, which is in onCreate when the list is bound, so it can take
     * this activity as its context.
     */
    private val adapter by lazy {
        TrainAdapter(this, object : SettingClickListener<TrainAdapter.ITEM_TYPE> {
            override fun <T> click(position: Int, itemType: TrainAdapter.ITEM_TYPE, arg: T) {
                when (itemType) {
                    TrainAdapter.ITEM_TYPE.購読セル -> {
                        arg?.let {
                            // The 購读セル row passes its switch state as arg, so it is cast to
                            // Boolean; a null arg saves nothing.
                            val push = arg as Boolean
                            // Turning train push on also turns on push notifications in general
                            if (push) PreferenceUtils.saveBoolean(this@TrainSettingActivity,
                                    Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH, push)
                            // The train flag is saved for both values, but turning it off leaves
                            // the general push flag as it was.
                            PreferenceUtils.saveBoolean(this@TrainSettingActivity,
                                    Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_TRAIN, push)
                        }
                    }
                    else -> Unit
                }
            }
        })
    }

    /**
     * Snapshot of the train push preference taken in onResume; onPause compares against it to
     * detect a change made while the screen was visible.
     */
    private var subscribeStatus = false

    private fun initToolbar() {
        // The `!!` throws if the layout has no toolbar, so setContentView must run before this.
        findViewById<Toolbar>(R.id.toolbar)!!.apply {
            setTitle(R.string.setting_train)
            navigationIcon = ContextCompat.getDrawable(this@TrainSettingActivity, R.drawable.ic_arrow_back)
            setSupportActionBar(this)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (resultCode) {
            Activity.RESULT_OK -> {
                // Passes success on to this screen's own caller before updating the row.
                setResult(Activity.RESULT_OK)
                // Falls back to -1 when there is no data or no position extra.
                val position = data?.getIntExtra(ARG_POSITION_RESULT, -1) ?: -1
                val train = data?.getSerializableExtra(ARG_TRAIN_RESULT) as Train

                adapter.updateAndNotify(position, train)
            }
            Activity.RESULT_CANCELED -> {
                // A missing or blank keyword ends here, so nothing is logged and no result is set
                // for the caller.
                val keyword = data?.getStringExtra(ARG_KEYWORD_CANCEL) ?: ""
                if (keyword.isBlank()) return
                AppLog.create(applicationContext)
                        .setCategory(AppLogEventUtils.Category.Train)
                        .setName("search_keyword")
                        .setProperty("name", keyword)
                        .build()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_setting)
        initToolbar()

        findViewById<RecyclerView>(R.id.list_train)!!.apply {
            layoutManager = LinearLayoutManager(this@TrainSettingActivity, LinearLayoutManager.VERTICAL, false)
            adapter = this@TrainSettingActivity.adapter
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Only the home button is handled here; it closes the screen and reports the item as
            // consumed.
            android.R.id.home -> finish()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onPause() {
        super.onPause()

        // Defaults to true, the same default as onResume, so a preference that was never written
        // counts as unchanged.
        val subscribe = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_TRAIN, true)

        // Example: onResume reads true, the user turns the switch off, and onPause reads false;
        // the values differ, so the topic is unsubscribed and a push log with subscribe=false is
        // sent. If the values match, nothing happens.
        when (subscribeStatus == subscribe) {
            true -> Unit
            else -> {
                val pushSubscribeManager = PushSubscribeManager(this)
                if (subscribe) {
                    pushSubscribeManager.subscribeTopic(topicName = FCMTopic.Train_Status.topic)
                } else {
                    if (!subscribe) pushSubscribeManager.unsubscribeTopic(topicName = FCMTopic.Train_Status.topic)
                }

                AppLog.create(this)
                        .setCategory(AppLogEventUtils.Category.Train)
                        .setName("push")
                        .setProperty("subscribe", subscribe)
                        .build()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Read on every resume, so after a pause that changed the subscription the next comparison
        // starts from the new value.
        subscribeStatus = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(Const.BooleanKeys.PREFERENCE_NOTIFICATIONS_PUSH_TRAIN, true)
    }

    override fun onStart() {
        super.onStart()
        // Logs a screen view on every start, including each return from another screen.
        AppLog.create(this)
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", TrainSettingActivity::class.java.simpleName)
                .build()
    }
}

/*
 * Settings screen where the user types free-text feedback and sends it to a remote API, and which
 * also offers an in-app update through Play Core. The view is inflated in onCreateView, which sets
 * editText, and most other steps use that field. Pressing the send menu item checks the text,
 * locks the input, builds a device and subscription summary and posts it asynchronously. Every
 * send outcome ends in showMessageFinish, which closes the activity once its snackbar is
 * dismissed. Update results return through onActivityResult under IN_APP_UPDATES_CODE and are
 * logged.
 */
package jp.welverix.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import java.util.Locale
import jp.welverix.R
import jp.welverix.api.ApiClient
import jp.welverix.api.FeedbackService
import jp.welverix.logic.topics.PushSubscribeManager
import jp.welverix.model.graphql.FeedbackQuery
import jp.welverix.model.logs.AppLog
import jp.welverix.model.topics.ScheduleTopic
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AreaUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.ScreenUtils
import jp.welverix.util.StringUtils
import jp.welverix.util.TrainCodeUtils
import okhttp3.ResponseBody
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbackSettingFragment : BaseSettingFragment(), TextWatcher {

    /**
     * Set in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var editText: EditText

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The title is set only when the screen is not an extra-large tablet.
        if (ScreenUtils.isXLargeTablet(activity).not()) {
            activity.title = getString(R.string.feedback_title)
        }

        // Runs after onCreateView, so editText is already set when the update snackbar is anchored
        // to it.
        checkUpdateApp()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only results from the update flow started in onResume or checkUpdateApp are handled
        // here.
        if (requestCode == IN_APP_UPDATES_CODE) {
            if (activity == null) return

            // A result code other than cancel or OK is not logged.
            if (resultCode == 0) { //RESULT_CANCELED
                AppLog.create(activity)
                        .setCategory(AppLogEventUtils.Category.Dialog)
                        .setName("in_app_updates")
                        .setProperty("placement", "Cancel")
                        .build()
            } else if (resultCode == Activity.RESULT_OK) {
                AppLog.create(activity)
                        .setCategory(AppLogEventUtils.Category.Dialog)
                        .setName("in_app_updates")
                        .setProperty("placement", "Positive")
                        .build()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is not called and the send action never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // This menu provides action_feedback_send, which onOptionsItemSelected handles.
        menuInflater.inflate(R.menu.menu_feedback, menu)
        super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_feedback, container, false)

        // The fragment is its own TextWatcher. The !! throws if the layout lacks this id.
        editText = root.findViewById<EditText>(R.id.edit_feetback)!!.apply {
            addTextChangedListener(this@FeedbackSettingFragment)
        }

        return root
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                activity.finish()
                return true
            }
            R.id.action_feedback_send -> {
                when {
                    // Blank or whitespace-only text shows an error and sends nothing. Otherwise
                    // the item is disabled so a second tap cannot send twice.
                    isValidText(editText.text.toString()) -> {
                        item.isEnabled = false
                        submitFeedback(editText.text.toString())
                    }
                    else -> editText.error = getString(R.string.feedback_validate_illegal)
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // The update info is fetched asynchronously, so the flow starts after onResume returns.
        val appUpdateManager = AppUpdateManagerFactory.create(activity)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo,
                        1,
                        activity,
                        IN_APP_UPDATES_CODE
                )
            }
        }
    }

    override fun onStart() {
        super.onStart()

        // Logs a screen view each time the fragment starts, not only the first time.
        AppLog.create(activity)
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", FeedbackSettingFragment::class.java.simpleName)
                .build()
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    /**
     * Reads editText instead of s. Clearing the field shows the empty-text error at once, while
     * sending blocks blank text.
     */
    override fun afterTextChanged(s: Editable) {
        if (editText.text.toString().isEmpty()) {
            editText.error = getString(R.string.feedback_validate_empty)
        }
    }

    private fun checkUpdateApp() {
        val appUpdateManager = AppUpdateManagerFactory.create(activity)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        // Only an available update whose type is allowed shows the prompt. The snackbar stays
        // until the user acts on it or dismisses it.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateOptions.defaultOptions(1))) {
                    Snackbar.make(editText, editText.resources.getText(R.string.app_update_available_text), Snackbar.LENGTH_INDEFINITE)
                            .setAction(R.string.app_update_available_ok) {
                                // The flow starts only when the user taps the snackbar action.
                                appUpdateManager.startUpdateFlowForResult(
                                        appUpdateInfo, 1, activity, IN_APP_UPDATES_CODE)
                            }
                            .show()
                }
            }
        }
    }

    private fun isValidText(text: String):Boolean {
        // The text is invalid when the pattern finds a match, meaning it is empty or only
        // whitespace. For example, "" and "   " are rejected, and " hi " is accepted.
        return EMPTY_PATTERN.toPattern().matcher(text).find().not()
    }

    private fun makeUserAgent(): String {
        // Collects device model, OS and app versions, locale, stored area, train code and topic
        // subscriptions, stored IDs and a remote-config segment into one LTSV string under short
        // labels.
        val builder = StringUtils.LTSVBuilder()
        builder.put("MO", Build.MODEL)
                .put("MA", Build.MANUFACTURER)
                .put("V", Build.VERSION.RELEASE)
                .put("A", "7.10.0")
                .put("LA", Locale.getDefault().language)
                .put("OV", PreferenceUtils.loadString(activity, Const.StringKeys.OLD_VERSION_NAME))
                .put("AREAS", AreaUtils.currentAreas(activity).toString())
                .put("TRAINCODES", TrainCodeUtils.currentTrainCodes(activity).toString())
                .put("SCHEDULES", ScheduleTopic.currentSubscribeTopicNames(activity).toString())
                .put("TO", PushSubscribeManager(activity).currentSubscribesTopicName().toString())
                .put("IID", PreferenceUtils.loadString(activity, Const.StringKeys.FCM_TOKEN))
                .put("ADID", PreferenceUtils.loadString(activity, Const.StringKeys.AD_ID))
                .put("SI", FirebaseRemoteConfig.getInstance().getString(Const.RemoteConfigKeys.SEGMENT_ID))
        // Each value is added with toString(), so list values appear in their default string form.
        val ltsv = builder.build()

        return ltsv
    }

    private fun showMessageFinish(messageId: Int) {
        // With no activity attached, no message is shown and the screen is not closed.
        if (activity == null) return

        (object : Snackbar.Callback() {
            // The activity is closed only when the snackbar is dismissed, whether by timeout or by
            // a swipe, so the message is seen first. The safe call covers a fragment that has been
            // detached by then.
            override fun onDismissed(snackbar: Snackbar, event: Int) {
                super.onDismissed(snackbar, event)
                activity?.finish()
            }
        }).let {
            Snackbar.make(editText, editText.resources.getText(messageId), Snackbar.LENGTH_LONG)
                    .addCallback(it)
                    .show()
        }
    }

    private fun submitFeedback(text: String) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).apply {
            // The keyboard is hidden and the field disabled so the text cannot change while the
            // request is running. Neither is re-enabled, because every outcome closes the screen.
            hideSoftInputFromWindow(editText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
        editText.isEnabled = false

        val payload = JSONObject()
        try {
            payload.put("text", text)
            payload.put("os", "Android")
            payload.put("userAgent", makeUserAgent())
            // The advertising ID is passed to the request body whether or not it is empty.
            val advertisingId = PreferenceUtils.loadString(activity, Const.StringKeys.AD_ID)
            if (TextUtils.isEmpty(advertisingId).not()) {
                payload.put("adId", advertisingId)
            }

            // The call is asynchronous, and its callbacks run after submitFeedback has returned.
            ApiClient.build("https://api.service.example/", Gson(), FeedbackService::class.java)
                    .send(
                            FeedbackQuery().requestBody(
                                    text,
                                    makeUserAgent(),
                                    advertisingId
                            )
                    )
                    .enqueue(object : Callback<ResponseBody> {

                        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                            // A non-2xx HTTP status counts as a failure without reading the body.
                            if (response.isSuccessful.not()) {
                                showMessageFinish(R.string.feedback_failed_title)
                                return
                            }

                            // A missing body becomes "", which JSONObject cannot parse, so it is
                            // counted as a failure.
                            val body = response.body()?.string() ?: ""
                            val isSendSuccess = try {
                                // A response succeeds only if it parses as a JSON object with no
                                // top-level "errors" key. For example, {"data":{}} shows thanks,
                                // and {"errors":[...]} or plain text shows failure.
                                JSONObject(body).has("errors").not()
                            } catch (e: JSONException) {
                                false
                            }
                            if (isSendSuccess) {
                                showMessageFinish(R.string.feedback_thanks_title)
                            } else if (isSendSuccess.not()) {
                                showMessageFinish(R.string.feedback_failed_title)
                            }
                        }

                        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                            // Network or conversion failures show the same failure message as an
                            // error response.
                            showMessageFinish(R.string.feedback_failed_title)
                        }
                    })
        } catch (e: JSONException) {
            // A JSONException thrown while building the payload shows the failure message without
            // sending anything.
            e.printStackTrace()
            showMessageFinish(R.string.feedback_failed_title)
        }
    }

    companion object {
        private const val IN_APP_UPDATES_CODE = 20817
        /**
         * Matches the whole string when it is empty or only whitespace, and isValidText uses it
         * that way.
         */
        private const val EMPTY_PATTERN = "^\\s*$"

    }
}

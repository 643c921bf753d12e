/*
 * Robolectric tests for the dialogs shown at launch. A Geocoder shadow places every position in
 * Tokyo for the GPS onboarding. The end-to-end tests launch through LaunchActivity and read the
 * dialog passed to the next activity, with stored preferences and the host server's remote config
 * setting each case. handlerOrderAndSuggestionRules calls LaunchDialogHandler.whatShowLaunchDialog
 * directly and changes one preference at a time to show which dialog takes precedence.
 */
package jp.welverix.logic

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import jp.welverix.Host
import jp.welverix.R
import jp.welverix.activity.BottomNavigationActivity
import jp.welverix.activity.FeedbackActivity
import jp.welverix.activity.LaunchActivity
import jp.welverix.model.LaunchDialog
import jp.welverix.model.topics.FCMTopic
import jp.welverix.model.topics.Topic
import jp.welverix.util.Const.BooleanKeys
import jp.welverix.util.Const.IntegerKeys
import jp.welverix.util.Const.LTSVKeys
import jp.welverix.util.Const.LongKeys
import jp.welverix.util.Const.StringKeys
import jp.welverix.util.PreferenceUtils
import jp.welverix.views.ReviewDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Locale

/** The device's geocoder: every position lies in Shinjuku. */
@Implements(Geocoder::class)
class ShinjukuGeocoder {
    /**
     * Ignores the coordinates and maxResults and returns one address in 東京都 with a postal code;
     * the onboarding test then expects area 13 and city 13104.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.JAPAN).apply { adminArea = "東京都"; postalCode = "160-0022" })
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShinjukuGeocoder::class])
class LaunchDialogHandlerTest {
    /**
     * A getter, so the application is fetched each time it is used.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One day in milliseconds: 86,400,000.
     */
    private val day = 24 * 60 * 60 * 1000L

    /**
     * Texts of the latest dialog only while it is showing; a dismissed or missing dialog gives an
     * empty list.
     */
    private fun shownTexts(): List<String> =
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { Host.texts(it.window!!.decorView) } ?: emptyList()

    /** Taps [button] inside its attribute group, which compares raw screen positions with its buttons. */
    private fun tap(group: View, button: View) {
        // Touches 2 px inside the button's top-left corner, at its position on screen.
        val at = IntArray(2).also { button.getLocationOnScreen(it) }
        val origin = IntArray(2).also { group.getLocationOnScreen(it) }
        val now = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(now, now, action, at[0] + 2f, at[1] + 2f, 0)
            // offsetLocation makes the event's coordinates relative to the group, which is how a
            // parent passes events to its children.
            event.offsetLocation(-origin[0].toFloat(), -origin[1].toFloat())
            group.dispatchTouchEvent(event)
        }
    }

    /** A fresh install shows the GPS onboarding; the located area is set, then gender and age are asked and stored. */
    @Test
    fun firstLaunchGpsOnboardingSetsAreaThenAsksAttributes() {
        Host().use { host ->
            val main = host.launch() as BottomNavigationActivity
            // The GPS dialog is kept so that a later wait can tell a new dialog from it.
            val gps = ShadowDialog.getLatestDialog()
            assertTrue(shownTexts().contains("位置情報からお住まいの地域を設定します"))

            // Tapping the onboarding image stores that onboarding was shown and asks for fine
            // location.
            gps.findViewById<View>(R.id.image_button)!!.performClick()
            host.settle(100)
            assertTrue(PreferenceUtils.loadBoolean(main, BooleanKeys.ALREADY_SHOWN_GPS_ONBOARDING))
            assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).lastRequestedPermission.requestedPermissions[0])

            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
            // The permission result is passed to the activity by hand, with the request code
            // PermissionHandler uses.
            main.onRequestPermissionsResult(PermissionHandler.REQUEST_PERMISSION_RESULT_CODE,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_GRANTED))
            host.settle(100)
            shadowOf(main.getSystemService(LocationManager::class.java)!!)
                .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 35.69; longitude = 139.70 })
            // Waits for a new dialog that is showing, the attribute dialog, which comes after the
            // area is set from the fix.
            host.waitUntil { ShadowDialog.getLatestDialog() !== gps && ShadowDialog.getLatestDialog().isShowing }
            assertEquals(13, PreferenceUtils.loadInt(main, IntegerKeys.AREA_CODE))
            assertEquals("13104", PreferenceUtils.loadString(main, StringKeys.CITY_CODE))

            val attribute = ShadowDialog.getLatestDialog()
            assertTrue(shownTexts().containsAll(listOf("性別", "年代", "送信")))
            val genders = attribute.findViewById<ViewGroup>(R.id.group_gender)!!
            val ages = attribute.findViewById<ViewGroup>(R.id.group_age)!!
            // The second gender button and the third age button, which are stored as FEMALE and
            // UNDER_29.
            tap(genders, genders.touchables[1])
            tap(ages, ages.touchables[2])
            attribute.findViewById<View>(R.id.button_submit)!!.performClick()
            assertEquals("FEMALE", PreferenceUtils.loadString(main, StringKeys.GENDER))
            assertEquals("UNDER_29", PreferenceUtils.loadString(main, StringKeys.AGE))
            assertFalse(attribute.isShowing)
        }
    }

    /** Launches on later days bring the review prompt (its buttons lead to the store or to feedback), an update brings the notes once. */
    @Test
    fun launchesPickReviewByDaysAndUpdateNotesAfterAnUpdate() {
        Host().use { host ->
            fun launch() = host.start(LaunchActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
            // peekNextStartedActivity reads the started intent without removing it, so host.next
            // can still take it.
            fun dialogOf(launch: Activity) = shadowOf(launch).peekNextStartedActivity().getSerializableExtra("dialog")

            // On a fresh install the launch passes the GPS dialog.
            assertEquals(LaunchDialog.GPS, dialogOf(launch()))
            PreferenceUtils.saveBoolean(app, BooleanKeys.ALREADY_SHOWN_GPS_ONBOARDING, true)
            PreferenceUtils.saveInt(app, IntegerKeys.REVIEW_COUNT, 5)
            // With onboarding done and a review count of 5, a launch on the same day passes no
            // dialog.
            assertEquals(null, dialogOf(launch()))
            // The last launch is set to one day ago, so this launch picks the review prompt.
            PreferenceUtils.saveLong(app, LongKeys.LAST_LAUNCH_DATE_MILLIS, System.currentTimeMillis() - day)
            val reviewLaunch = launch()
            assertEquals(LaunchDialog.Review, dialogOf(reviewLaunch))

            val main = host.next(reviewLaunch) as BottomNavigationActivity
            val review = ShadowDialog.getLatestDialog()
            review.findViewById<View>(R.id.button_feel_good)!!.performClick()
            // Idles one second so the review dialog can switch to its feedback question.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertTrue(shownTexts().contains("ご意見をお聞かせください"))
            assertFalse(shownTexts().contains("満足"))
            review.findViewById<View>(R.id.button_feedback_ok)!!.performClick()
            // After a good answer, OK opens the store page and stores that the review was shown.
            assertEquals("market://details?id=jp.welverix", shadowOf(main).nextStartedActivity.dataString)
            assertTrue(PreferenceUtils.loadBoolean(app, BooleanKeys.ALREADY_REVIEW_SHOWN))
            // A second review dialog is shown directly; a bad answer and OK open FeedbackActivity.
            ReviewDialog(main).apply {
                showReview()
                findViewById<View>(R.id.button_feel_bad)!!.performClick()
                findViewById<View>(R.id.button_feedback_ok)!!.performClick()
            }
            assertEquals(FeedbackActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

            // A stored version code of 200 and no stored notes text make this launch count as the
            // first after an update.
            PreferenceUtils.saveInt(app, IntegerKeys.VERSION_CODE, 200)
            PreferenceUtils.remove(app, StringKeys.LAST_VERSION_UP_TEXT)
            val updated = launch()
            assertEquals(LaunchDialog.VersionUp, dialogOf(updated))
            host.next(updated)
            assertTrue(shownTexts().contains("バージョン7.10.0のお知らせ"))
            // The notes show only once; the next launch passes nothing.
            assertEquals(null, dialogOf(launch()))
        }
    }

    /** Update flags published on the server bring their dialogs from the start after the one that fetched them. */
    @Test
    fun publishedUpdateFlagsBringForcedUpdateThenSuggestion() {
        Host().use { host ->
            fun launch() = host.start(LaunchActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER))
            PreferenceUtils.saveBoolean(app, BooleanKeys.ALREADY_SHOWN_GPS_ONBOARDING, true)
            host.server.publishRemoteConfig("should_force_version_up", "true")
            // The first launch fetches the published flags, so the dialog comes on the second
            // launch.
            launch()
            host.next(launch())
            assertTrue(shownTexts().contains(app.getString(R.string.force_update_message)))

            // Forced update off and suggestion on; again the second launch shows it.
            host.server.publishRemoteConfig("should_force_version_up", "false")
            host.server.publishRemoteConfig("should_suggest_version_up", "true")
            launch()
            host.next(launch())
            assertTrue(shownTexts().contains(app.getString(R.string.update_suggest_message)))
        }
    }

    /** Forced update first; a topic's notification suggestion only within 3 days of install, never for General or twice; then GPS, update suggestion, review, notes. */
    @Test
    fun handlerOrderAndSuggestionRules() {
        // Builds a handler with the given notes and flags and asks which dialog to show for the
        // topic.
        fun pick(topic: Topic? = null, force: Boolean = false, suggest: Boolean = false, notes: String = "1. 新機能") =
            LaunchDialogHandler(app, updateText = notes, isForce = force, isSuggest = suggest).whatShowLaunchDialog(topic)

        // Installed 3 days ago less one minute, just inside the 3-day window.
        PreferenceUtils.saveLong(app, LongKeys.INSTALL_DATE_MILLIS, System.currentTimeMillis() - 3 * day + 60_000)
        // A forced update wins over a suggestion and a topic.
        assertEquals(LaunchDialog.ForceVersionUp, pick(FCMTopic.Local, force = true, suggest = true))
        assertEquals(LaunchDialog.NotificationSuggest, pick(FCMTopic.Local, suggest = true))
        // General never gets a suggestion, so the check falls through to GPS, as onboarding has
        // not been shown.
        assertEquals(LaunchDialog.GPS, pick(FCMTopic.General))
        // A stored answer for the topic's key, even a Negative one, stops a second suggestion;
        // World has no entry and is still suggested.
        PreferenceUtils.saveString(app, LTSVKeys.ALREADY_SUGGEST_TOPICS, "earthquake-s:Negative")
        assertEquals(LaunchDialog.GPS, pick(FCMTopic.Earthquake_4))
        assertEquals(LaunchDialog.NotificationSuggest, pick(FCMTopic.World))
        PreferenceUtils.saveString(app, LTSVKeys.ALREADY_SUGGEST_TOPICS, "world:Positive")
        assertEquals(LaunchDialog.GPS, pick(FCMTopic.World))
        // At exactly 3 days the window is over.
        PreferenceUtils.saveLong(app, LongKeys.INSTALL_DATE_MILLIS, System.currentTimeMillis() - 3 * day)
        assertEquals(LaunchDialog.GPS, pick(FCMTopic.Sports))

        PreferenceUtils.saveBoolean(app, BooleanKeys.ALREADY_SHOWN_GPS_ONBOARDING, true)
        PreferenceUtils.saveInt(app, IntegerKeys.REVIEW_COUNT, 6)
        // With GPS done and a review count of 6, the update suggestion comes before the review.
        assertEquals(LaunchDialog.VersionUpSuggest, pick(suggest = true))
        PreferenceUtils.saveBoolean(app, BooleanKeys.ALREADY_SUGGESTED_UPDATE, true)
        assertEquals(LaunchDialog.Review, pick(suggest = true))
        PreferenceUtils.saveBoolean(app, BooleanKeys.ALREADY_REVIEW_SHOWN, true)
        // Blank notes give no dialog but still store that the version-up dialog was shown.
        assertEquals(null, pick(notes = " "))
        assertTrue(PreferenceUtils.loadBoolean(app, BooleanKeys.ALREADY_SHOWN_VERSION_UP_DIALOG))
        assertEquals(null, pick())
        PreferenceUtils.remove(app, BooleanKeys.ALREADY_SHOWN_VERSION_UP_DIALOG)
        // With that flag removed and notes present, the notes show once; the next call gives null.
        assertEquals(LaunchDialog.VersionUp, pick())
        assertEquals(null, pick())
    }
}

/*
 * Shows a one-time prompt that asks the user for an optional gender and age and records how it was
 * answered. The constructor builds the layout, fills the two choice groups from the enum values
 * and wires up the listeners, in that order. `showIfNeeded` compares the stored launch count with
 * a threshold picked by how often the dialog has been shown. `forceShowDialog` shows it, bumps
 * that count and installs a listener. The listener saves the picks, logs the result and sets a
 * flag that suppresses later showings.
 */
package jp.welverix.views

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.Window
import android.widget.Button
import android.widget.TextView

import com.google.firebase.analytics.FirebaseAnalytics

import jp.welverix.R
import jp.welverix.ads.domain.Age
import jp.welverix.ads.domain.Gender
import jp.welverix.extensions.expandArea
import jp.welverix.logic.logs.AppLogManager
import jp.welverix.model.ads.Attribute
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.AttributeUtils
import jp.welverix.util.Configs
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils

class AttributeDialog(private val activity: Activity) : Dialog(activity) {
    /**
     * Each view is resolved lazily on first access, so it must not be read before `setContentView`
     * in `initLayout`. `!!` throws if the id is absent from the layout.
     */
    private val genderViewGroup: GroupRelativeLayout<Gender> by lazy { findViewById<GroupRelativeLayout<Gender>>(R.id.group_gender)!! }
    private val ageViewGroup: GroupRelativeLayout<Age> by lazy { findViewById<GroupRelativeLayout<Age>>(R.id.group_age)!! }
    private val buttonSubmit: Button by lazy { findViewById<Button>(R.id.button_submit)!! }
    private val textAfter: TextView by lazy { findViewById<TextView>(R.id.text_after)!! }
    private val textNever: TextView by lazy { findViewById<TextView>(R.id.text_never)!! }
    /**
     * Current picks; null means nothing is chosen in that group.
     */
    private var gender: Gender? = null
    private var age: Age? = null
    /**
     * A shown count's position in this list indexes the configured threshold list, so only counts
     * 0 to 3 get their own threshold.
     */
    private val dialogShownList = listOf(0, 1, 2, 3)
    /**
     * Launch count threshold used when the shown count has no configured entry.
     */
    private val LAUNCH_COUNT_THRESHOLD = 23
    /**
     * Stays null until `forceShowDialog` runs; until then the buttons only dismiss.
     */
    private var listener: DismissListener? = null

    /**
     * `initLayout` must run first because the lazy views in `initData` and `initListener` need the
     * content view set.
     */
    init {
        initLayout()
        initData()
        initListener()
    }

    /**
     * Submitting needs at least one pick. For example, gender chosen and age null still enables
     * the button.
     */
    private fun changeButtonState() {
        buttonSubmit.isEnabled = gender != null || age != null
    }

    private fun initData() {
        genderViewGroup.mappedData(Gender.values())
        ageViewGroup.mappedData(Age.values())
    }

    private fun initLayout() {
        // `requestFeature` must come before `setContentView`, or the framework throws.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_attribute)
        setCancelable(true)
        // Only the back key cancels. A cancel goes straight to `dialogCancel` and bypasses
        // `listener`.
        setCanceledOnTouchOutside(false)
        setOnCancelListener { dialogCancel() }
    }

    private fun initListener() {
        genderViewGroup.setOnGroupEventListener(object : GroupEventListener<Gender> {
            // Tapping the already selected item clears the choice rather than keeping it.
            override fun onReselectedEvent(t: Gender) {
                gender = null
                changeButtonState()
            }

            override fun onSelectedEvent(t: Gender) {
                gender = t
                changeButtonState()
            }

            override fun onDeselectedEvent(t: Gender) {
            }

        })
        ageViewGroup.setOnGroupEventListener(object : GroupEventListener<Age> {
            override fun onReselectedEvent(t: Age) {
                age = null
                changeButtonState()
            }

            override fun onSelectedEvent(t: Age) {
                age = t
                changeButtonState()
            }

            override fun onDeselectedEvent(t: Age) {
            }

        })

        // Either field of the `Attribute` may be null, but not both, because the button is
        // disabled in that case.
        buttonSubmit.setOnClickListener {
            val attribute = Attribute(null, gender, age)
            listener?.positiveDismiss(attribute)
            dismiss()
        }

        // `dismiss()` does not fire the cancel listener, so `cancelDismiss` is the only cancel
        // logging on this path.
        textAfter.setOnClickListener {
            listener?.cancelDismiss()
            dismiss()
        }

        textNever.setOnClickListener {
            listener?.negativeDismiss()
            dismiss()
        }

        // タップ領域を広げる
        context.resources.getDimension(R.dimen.middle_margin).let {
            textAfter.expandArea(it)
            textNever.expandArea(it)
        }
    }

    interface DismissListener {
        fun positiveDismiss(attribute: Attribute)

        fun negativeDismiss()

        fun cancelDismiss()
    }

    /**
     * The default listener persists the answer. Refusing or submitting sets
     * `ALREADY_SHOWN_ATTRIBUTE_DIALOG`, which makes `shouldShowDialog` return false from then on.
     * The "later" choice only runs `dialogCancel`.
     */
    fun forceShowDialog(dismissListener: DismissListener = object : DismissListener {
        override fun negativeDismiss() {
            PreferenceUtils.saveBoolean(context, Const.BooleanKeys.ALREADY_SHOWN_ATTRIBUTE_DIALOG, true)
            val shownCount = getDialogShownCount()
            AppLog.create(context).setCategory(AppLogEventUtils.Category.OnBoarding).setName("complete").setProperty("type", "user_property")
                    .setProperty("result", "refuse")
                    .setProperty("times", shownCount)
                    .build()
        }

        override fun positiveDismiss(attribute: Attribute) {
            PreferenceUtils.saveBoolean(context, Const.BooleanKeys.ALREADY_SHOWN_ATTRIBUTE_DIALOG, true)
            val shownCount = getDialogShownCount()
            val bundle = Bundle()

            // Only picks that were made are saved and added to the analytics bundle, so the bundle
            // may carry just one key.
            attribute.gender?.let {
                PreferenceUtils.saveString(context, Const.StringKeys.GENDER, it.name)
                bundle.putString("gender", AttributeUtils.convertGender(it.name))
            }

            attribute.age?.let {
                PreferenceUtils.saveString(context, Const.StringKeys.AGE, it.name)
                bundle.putString("age", AttributeUtils.convertAge(it.name))
            }

            AppLog.create(context).setCategory(AppLogEventUtils.Category.OnBoarding).setName("complete").setProperty("type", "user_property")
                    .setProperty("result", "complete")
                    .setProperty("times", shownCount)
                    .build()
            FirebaseAnalytics.getInstance(context).logEvent("register_demographic_data", bundle)
            AppLogManager.updateAttribute(attribute)
        }

        override fun cancelDismiss() {
            dialogCancel()
        }

    }) {
        listener = dismissListener
        show()
        // The +1 counts this showing. It is logged, then saved, and the dismissal logs later read
        // the stored count back as "times".
        val shownCount = getDialogShownCount() + 1
        AppLog.create(context).setCategory(AppLogEventUtils.Category.OnBoarding).setName("view").setProperty("type", "user_property")
                .setProperty("times", shownCount).build()
        PreferenceUtils.saveInt(context, Const.IntegerKeys.ATTRIBUTE_DIALOG_SHOWN_COUNT, shownCount)
    }

    /**
     * Returns false once the dialog has been answered. Otherwise it returns true when the stored
     * launch count has reached the threshold for the current shown count.
     */
    internal fun shouldShowDialog(): Boolean {
        if (PreferenceUtils.loadBoolean(context, Const.BooleanKeys.ALREADY_SHOWN_ATTRIBUTE_DIALOG)) return false
        val launchCount = PreferenceUtils.loadInt(context, Const.IntegerKeys.LAUNCH_COUNT)
        val shownCount = getDialogShownCount()
        // `indexOf` gives -1 for a count outside the list, and a short config list gives no entry.
        // Either way `getOrNull` yields null and 23 is used. For example, shown count 5 gives
        // index -1, so the threshold is 23. Shown count 1 uses the config's second value.
        val threshold: Int = Configs.ListOf.AttributeCounts.values.getOrNull(dialogShownList.indexOf(shownCount)) ?: LAUNCH_COUNT_THRESHOLD
        return (threshold <= launchCount)
    }

    fun showIfNeeded() {
        if (shouldShowDialog()) forceShowDialog()
    }

    /**
     * Returns 0 when no count has been stored yet.
     */
    private fun getDialogShownCount(): Int {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getInt(Const.IntegerKeys.ATTRIBUTE_DIALOG_SHOWN_COUNT, 0)
    }

    /**
     * Removes the stored launch count that `shouldShowDialog` compares against the threshold. It
     * leaves the already-shown flag unset, so the dialog can come back.
     */
    private fun dialogCancel() {
        PreferenceUtils.remove(context, Const.IntegerKeys.LAUNCH_COUNT)
        val shownCount = getDialogShownCount()
        AppLog.create(context).setCategory(AppLogEventUtils.Category.OnBoarding).setName("complete").setProperty("type", "user_property")
                .setProperty("result", "cancel")
                .setProperty("times", shownCount)
                .build()
    }
}

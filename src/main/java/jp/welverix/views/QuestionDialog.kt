/*
 * Presents a non-cancellable question dialog with three buttons; each button logs an AppLog event
 * tagged with its placement and then dismisses the dialog. Positive and cancel both store
 * ALREADY_SHOWN_QUESTION_DIALOG as true, and positive also opens the question URL in WebActivity.
 * Negative logs the event without storing the flag.
 */
package jp.welverix.views

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.Window
import jp.welverix.R
import jp.welverix.activity.WebActivity
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.PreferenceUtils

class QuestionDialog(private val activity: Activity) : Dialog(activity), DialogInterface {

    init {
        initLayout()
    }

    private fun initLayout() {
        // The no-title feature has to be requested before setContentView; the window rejects
        // feature requests once content is set.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_question)
        // Back presses and outside touches cannot close the dialog, so the three buttons are the
        // only ways out.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        findViewById<View>(R.id.button_question_positive)!!.setOnClickListener {
            AppLog.create(activity)
                    .setCategory(AppLogEventUtils.Category.Dialog)
                    .setName("question")
                    .setProperty("placement", "Positive")
                    .build()
            PreferenceUtils.saveBoolean(activity, Const.BooleanKeys.ALREADY_SHOWN_QUESTION_DIALOG, true)
            val intent = WebActivity.createIntent(activity, activity.getString(R.string.url_question), R.string.question_title)
            activity.startActivity(intent)
            dismiss()
        }
        findViewById<View>(R.id.button_question_negative)!!.setOnClickListener {
            AppLog.create(activity)
                    .setCategory(AppLogEventUtils.Category.Dialog)
                    .setName("question")
                    .setProperty("placement", "Negative")
                    .build()
            dismiss()
        }
        findViewById<View>(R.id.button_question_cancel)!!.setOnClickListener {
            AppLog.create(activity)
                    .setCategory(AppLogEventUtils.Category.Dialog)
                    .setName("question")
                    .setProperty("placement", "Cancel")
                    .build()
            PreferenceUtils.saveBoolean(activity, Const.BooleanKeys.ALREADY_SHOWN_QUESTION_DIALOG, true)
            dismiss()
        }
    }

    fun show(dismissListener: DialogInterface.OnDismissListener?) {
        // The dismiss listener is attached after show(); passing null keeps whatever listener was
        // set before.
        show()
        dismissListener?.let {
            setOnDismissListener(dismissListener)
        }
    }
}

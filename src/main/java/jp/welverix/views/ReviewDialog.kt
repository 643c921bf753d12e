/*
 * Runs a non-cancelable review prompt that stacks a rating view over a feedback view in one
 * container. A rating tap sets feel, and through FeelClickListener and FeelAnimatorListener it
 * removes the rating view to reveal the feedback buttons. Those buttons and the close button
 * dismiss the dialog. They report to the DismissListener that showReview installs, which logs the
 * outcome, updates preferences and calls the caller's listener.
 */
package jp.welverix.views

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import jp.welverix.R
import jp.welverix.activity.FeedbackActivity
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.Const
import jp.welverix.util.L
import jp.welverix.util.PreferenceUtils
import jp.welverix.util.ShareUtils

class ReviewDialog(private val activity: Activity) : Dialog(activity), DialogInterface {
    /**
     * Found lazily because the container exists only after setContentView has run in initLayout.
     */
    internal val parentView: ViewGroup by lazy {
        findViewById<View>(R.id.review_fragment_container) as ViewGroup
    }
    /**
     * Inflated once on first use, so initLayout, clickSettings and the feel listeners all work on
     * the same view.
     */
    internal val feelView: View by lazy {
        View.inflate(activity, R.layout.view_review_feel, null)
    }
    private val feedbackView: View by lazy {
        View.inflate(activity, R.layout.view_review_feedback, null)
    }

    /**
     * ユーザーが選択した評価
     */
    internal var feel = Feel.None

    /**
     * Null until showReview runs; each call to showReview replaces the listener.
     */
    private var listener: DismissListener? = null

    interface DismissListener {
        fun positiveDismiss(feel: Feel)
        fun negativeDismiss(feel: Feel)
        fun cancelDismiss(feel: Feel)
    }

    /**
     * レビューを促すダイアログ。
     * 評価（[Feel]）を選ぶと評価のビューが消え、その下のフィードバックのビューが表示される。
     *
     * @param activity [Activity]
     */
    init {
        initLayout()
        clickSettings()
    }

    private fun clickSettings() {

        val removeListener = FeelClickListener(this)
        // 評価する
        val feelBadButton = feelView.findViewById<View>(R.id.button_feel_bad)!!
        feelBadButton.setOnClickListener(removeListener)
        val feelGoodButton = feelView.findViewById<View>(R.id.button_feel_good)!!
        feelGoodButton.setOnClickListener(removeListener)

        // 評価後の次のステップ。評価した結果によって形は変わる
        val feedbackButtons = View.OnClickListener {

            // The dialog closes before any callback runs, whichever feedback button was pressed.
            dismiss()

            // 無視された
            if (it.id == R.id.button_feedback_no) {
                listener?.negativeDismiss(feel)
                return@OnClickListener
            }

            // Any button other than the No button counts as positive; if feel is still None, no
            // screen is opened afterwards.
            listener?.positiveDismiss(feel)

            // 評価ごとの遷移先
            when (feel) {
                ReviewDialog.Feel.Bad -> {
                    val intent = Intent(activity, FeedbackActivity::class.java)
                    activity.startActivity(intent)
                }
                ReviewDialog.Feel.Good -> {
                    ShareUtils.toGooglePlay(activity)
                }
                else -> {
                }
            }
        }
        val feedbackKey = feedbackView.findViewById<View>(R.id.button_feedback_no)!!
        feedbackKey.setOnClickListener(feedbackButtons)
        val feedbackOk = feedbackView.findViewById<View>(R.id.button_feedback_ok)!!
        feedbackOk.setOnClickListener(feedbackButtons)
    }

    private fun initLayout() {
        // requestFeature must come before setContentView, and the platform enforces this by
        // throwing.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_review)
        // Back presses and outside touches do not close the dialog; the close and feedback buttons
        // dismiss it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val closeButton = findViewById<View>(R.id.image_close)!!
        closeButton.setOnClickListener {
            L.d("close button: $feel")
            dismiss()
            // Reports the current feel, which is None if the user closes the dialog before rating.
            listener?.cancelDismiss(feel)
        }
        // feedbackView is added first, so feelView is the later child; once the fade removes
        // feelView, only feedbackView remains in the container.
        parentView.addView(feedbackView)
        parentView.addView(feelView)
    }

    /**
     * ×ボタンで閉じられた場合に、レビュー表示のカウントをリセットする
     */
    private fun resetReviewCount() {
        PreferenceUtils.saveInt(activity, Const.IntegerKeys.REVIEW_COUNT, 0)
    }

    /**
     * 再度ダイアログを表示しないようにする
     */
    private fun reviewNeverShowAgain() {
        // Stores the flag as true; only the positive and negative outcomes call this.
        PreferenceUtils.saveBoolean(activity,
                Const.BooleanKeys.ALREADY_REVIEW_SHOWN, true)
    }

    /**
     * ダイアログを表示する
     *
     * @param dismissListener [DismissListener] ダイアログが閉じられた時に、どのボタンで閉じられたかを受け取る
     */
    fun showReview(dismissListener: DismissListener? = null) {
        this@ReviewDialog.show()

        // The wrapper logs each outcome with placement Positive, Negative or Cancel and the chosen
        // feel. It then forwards to dismissListener, which may be null.
        this@ReviewDialog.listener = object : DismissListener {
            // Googleプレイ、フィードバック画面を押した
            override fun positiveDismiss(feel: Feel) {
                AppLog.create(activity)
                        .setCategory(AppLogEventUtils.Category.Review)
                        .setName("click")
                        .setProperty("type", feel.name)
                        .setProperty("placement", "Positive")
                        .build()

                reviewNeverShowAgain()
                dismissListener?.positiveDismiss(feel)
            }

            // 無視された
            override fun negativeDismiss(feel: Feel) {
                AppLog.create(activity)
                        .setCategory(AppLogEventUtils.Category.Review)
                        .setName("click")
                        .setProperty("type", feel.name)
                        .setProperty("placement", "Negative")
                        .build()

                reviewNeverShowAgain()
                dismissListener?.negativeDismiss(feel)
            }

            // ×押された
            override fun cancelDismiss(feel: Feel) {
                AppLog.create(activity)
                        .setCategory(AppLogEventUtils.Category.Review)
                        .setName("click")
                        .setProperty("type", feel.name)
                        .setProperty("placement", "Cancel")
                        .build()

                // Closing with the close button resets the stored review count to 0 instead of
                // setting the never-show flag.
                resetReviewCount()
                dismissListener?.cancelDismiss(feel)
            }
        }
    }

    /**
     * レビューダイアログ内で選択されるFeel
     *
     * @property None 未選択
     * @property Bad 評価が悪い、フィードバック画面へ誘導する
     * @property Good 評価がよく、Google Playへ誘導する
     */
    enum class Feel {
        /**
         * Initial value; with a None rating, the feedback step opens no screen.
         */
        None,
        Bad,
        Good
    }

}

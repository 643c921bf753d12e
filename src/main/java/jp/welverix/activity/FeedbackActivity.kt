/*
 * Shows the feedback settings screen. onCreate sets the layout, then initLayout tints the back
 * arrow onto a toolbar, installs the toolbar as the action bar and places FeedbackSettingFragment
 * in its container unless a fragment is already there. Each start logs a screen view with the
 * class name.
 */
package jp.welverix.activity

import android.graphics.PorterDuff
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import jp.welverix.R
import jp.welverix.fragments.FeedbackSettingFragment
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils

class FeedbackActivity : AppCompatActivity() {

    /**
     *  レイアウト初期化
     *
     *  ToolBarとFragmentを表示
     */
    private fun initLayout() {
        val toolbarFeedback = findViewById<Toolbar>(R.id.toolbar)!!

        toolbarFeedback.setTitle(R.string.feedback_title)
        // getDrawable may return null; the safe call then skips the tint and the navigation icon
        // is set to null.
        val drawable = getDrawable(R.drawable.ic_arrow_back)
        // SRC_ATOP keeps the arrow's shape and alpha but paints it in toolbar_icon_color.
        drawable?.setColorFilter(getColor(R.color.toolbar_icon_color), PorterDuff.Mode.SRC_ATOP)
        toolbarFeedback.navigationIcon = drawable
        setSupportActionBar(toolbarFeedback)

        // This uses the framework fragmentManager, so the fragment must be a framework Fragment.
        // On recreation the framework restores the fragment already shown.
        if (fragmentManager.findFragmentById(R.id.layout_feeback_fragment_container) == null) {
            fragmentManager.beginTransaction()
                    .replace(R.id.layout_feeback_fragment_container, FeedbackSettingFragment())
                    .commit()
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        initLayout()

    }

    override fun onStart() {
        super.onStart()
        // Unlike the article screen, this log carries no tab property.
        AppLog.create(this)
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", FeedbackActivity::class.java.simpleName)
                .build()
    }

}

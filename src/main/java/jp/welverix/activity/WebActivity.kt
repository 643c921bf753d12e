/*
 * Shows a web page in a fragment below a toolbar, with the page URI carried as intent data and an
 * optional title as an extra. Every createIntent overload ends in the Uri-and-String version:
 * resource ids are resolved to text first, and createTwitterIntent builds a search URL from a
 * formatted train name. A blank title makes the toolbar show a logo instead of text. The fragment
 * is added only when the container is empty, and each start logs a screen view.
 */
package jp.welverix.activity

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import jp.welverix.R
import jp.welverix.fragments.WebFragment
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils
import jp.welverix.util.StringUtils

/**
 * WebViewを表示するActivity.
 */
class WebActivity : AppCompatActivity() {

    companion object {
        private const val ARGS_TITLE = "args_title"

        /**
         * The resource is resolved here, so the intent carries text rather than an id.
         */
        fun createIntent(context: Context, uri: Uri, titleStringId: Int) = this.createIntent(
            context,
            uri,
            context.resources.getString(titleStringId)
        )

        fun createIntent(context: Context, url: String, titleStringId: Int) = this.createIntent(
            context,
            Uri.parse(url),
            context.resources.getString(titleStringId)
        )

        fun createIntent(context: Context, url: String, title: String = "") = this.createIntent(
            context,
            Uri.parse(url),
            title
        )

        fun createIntent(context: Context, uri: Uri, title: String = "") =
            Intent(context, WebActivity::class.java)
                .also { it.data = uri }
                .also { it.putExtra(ARGS_TITLE, title) }

        /**
         * url_twitter_search is used as a format string with the formatted train name as its
         * argument, and the result goes through the titleStringId overload.
         */
        fun createTwitterIntent(context: Context, trainName: String, titleStringId: Int) = this.createIntent(
            context,
            Uri.parse(context.getString(R.string.url_twitter_search, StringUtils.formatTrainKeyWord(trainName))),
            titleStringId
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        initLayout()
    }

    /**
     * A getter, not a stored value: each read creates a new WebFragment from the intent's data
     * string, which is null if no data was set.
     */
    private val fragment get() = WebFragment.newInstance(intent.dataString)

    /**
     * レイアウト初期化.
     */
    private fun initLayout() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        intent.getStringExtra(ARGS_TITLE).also {
            // Both a missing extra and the default "" take this branch; for example,
            // createIntent(context, url) shows the logo.
            if (it.isNullOrBlank()) {
                toolbar.title = ""
                toolbar.logo = resources.getDrawable(R.drawable.lg_header_title, null)
            } else {
                toolbar.title = it
            }
        }
        val navigationIcon =
            ContextCompat.getDrawable(this, R.drawable.ic_arrow_back).also {
                // SRC_ATOP tints the arrow's opaque pixels with the toolbar icon colour; if the
                // drawable is missing, the toolbar gets a null icon.
                it?.setColorFilter(getColor(R.color.toolbar_icon_color), PorterDuff.Mode.SRC_ATOP)
            }
        toolbar.navigationIcon = navigationIcon

        setSupportActionBar(toolbar)

        // ツールバーの戻るボタン動作設定
        toolbar.setNavigationOnClickListener {
            // The back arrow behaves like the system back key.
            onBackPressed()
        }

        // On recreation the framework restores the fragment already shown.
        if (fragmentManager.findFragmentById(R.id.layout_fragment_container) == null) {
            fragmentManager.beginTransaction().replace(R.id.layout_fragment_container, fragment).commit()
        }
    }

    override fun onStart() {
        super.onStart()
        AppLog.create(this).setCategory(AppLogEventUtils.Category.Screen)
            .setName("view")
            .setProperty("name", WebActivity::class.java.simpleName)
            .build()
    }
}

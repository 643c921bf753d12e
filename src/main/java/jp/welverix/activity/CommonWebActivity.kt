/*
 * Hosts one web page fragment chosen from the launch intent's data URL, under a toolbar whose
 * title, logo and navigation icon come from the title and modal extras. Callers build the intent
 * with a createIntent overload. onCreate then sets up the toolbar and adds VaccineWebFragment for
 * URLs under one fixed page prefix, or CommonWebFragment otherwise, but only on a first creation.
 * Each onStart logs a screen view named after the fragment class, and finish plays a close
 * animation for modal screens.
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
import androidx.fragment.app.Fragment
import androidx.fragment.app.commit

import jp.welverix.R
import jp.welverix.fragments.AbstractCommonWebFragment
import jp.welverix.fragments.CommonWebFragment
import jp.welverix.fragments.VaccineWebFragment
import jp.welverix.model.logs.AppLog
import jp.welverix.util.AppLogEventUtils

class CommonWebActivity : AppCompatActivity(R.layout.activity_common_web) {

    companion object {
        private const val ARGS_TITLE = "args_title"
        private const val ARGS_IS_MODAL = "args_is_modal"

        /**
         * The String overloads parse the URL and the Int overloads resolve the title, and every
         * overload ends in the Uri and String-title variant, which alone builds the intent;
         * because title has a default before isModal, a caller that omits the title must pass
         * isModal by name.
         */
        fun createIntent(context: Context, url: String, title: String = "", isModal: Boolean): Intent {
            return createIntent(context, Uri.parse(url), title, isModal)
        }

        fun createIntent(context: Context, uri: Uri, title: String = "", isModal: Boolean): Intent {
            val intent = Intent(context, CommonWebActivity::class.java)
            intent.data = uri
            intent.putExtra(ARGS_TITLE, title)
            intent.putExtra(ARGS_IS_MODAL, isModal)
            return intent
        }

        fun createIntent(context: Context, uri: Uri, titleRes: Int, isModal: Boolean): Intent {
            val title = context.resources.getString(titleRes)
            return createIntent(context, uri, title, isModal)
        }

        fun createIntent(context: Context, url: String, titleRes: Int, isModal: Boolean): Intent {
            val uri = Uri.parse(url)
            val title = context.resources.getString(titleRes)
            return createIntent(context, uri, title, isModal)
        }
    }

    /**
     * Returns null when the intent carries no data URL, and onCreate then adds no fragment,
     * leaving the container empty.
     */
    private fun createFragment(): Fragment? {
        val url = this.intent.dataString ?: return null
        val bundle = Bundle()
        bundle.putString(AbstractCommonWebFragment.ARG_URL, url)

        return if (url.startsWith("https://portal.example/pages/yosoku")) {
            VaccineWebFragment().apply {
                arguments = bundle
            }
        } else {
            CommonWebFragment().apply {
                arguments = bundle
            }
        }
    }

    private fun initLayout() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        val title = this.intent.extras?.getString(ARGS_TITLE)
        val isModal = this.intent.extras?.getBoolean(ARGS_IS_MODAL) ?: false
        // A null or blank title, including the default empty string, shows the logo drawable in
        // place of text.
        if (title.isNullOrBlank()) {
            toolbar.title = ""
            toolbar.logo = resources.getDrawable(R.drawable.lg_header_title, null)
        } else {
            toolbar.title = title
        }
        val navigationIconDrawable = when (isModal) {
            true -> ContextCompat.getDrawable(this, R.drawable.ic_baseline_close_24)
            false -> ContextCompat.getDrawable(this, R.drawable.ic_arrow_back)
        }
        // SRC_ATOP replaces the icon's colour with the toolbar icon colour while keeping the
        // icon's alpha shape.
        navigationIconDrawable?.setColorFilter(getColor(R.color.toolbar_icon_color), PorterDuff.Mode.SRC_ATOP)
        toolbar.navigationIcon = navigationIconDrawable
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun finish() {
        super.finish()
        // A missing extra counts as not modal, the same as in initLayout, so only an explicit true
        // changes the exit animation.
        val isModal = this.intent.extras?.getBoolean(ARGS_IS_MODAL) ?: false
        if (isModal) {
            overridePendingTransition(R.anim.modal_close_enter, R.anim.modal_close_exit)
        }
    }

    /**
     * Set only when this instance adds the fragment itself, and cleared in onStop, so each later
     * start falls back to looking the fragment up in the container.
     */
    private var screenName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initLayout()

        val fragment = createFragment()
        // On recreation the framework restores the fragment already added.
        if (fragment != null && savedInstanceState == null) {
            this.screenName = fragment::class.java.simpleName
            val fragmentManager = this.supportFragmentManager
            fragmentManager.commit {
                add(R.id.layout_fragment_container, fragment)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        val screenName = this.screenName
            ?: supportFragmentManager.findFragmentById(R.id.layout_fragment_container)?.let { it::class.java.simpleName }
        if (screenName != null) {
            AppLog.create(this)
                .setCategory(AppLogEventUtils.Category.Screen)
                .setName("view")
                .setProperty("name", screenName)
                .build()
        }
    }

    override fun onStop() {
        super.onStop()
        this.screenName = null
    }
}

/*
 * Gives a PreferenceActivity AppCompat behaviour, such as a Toolbar acting as support action bar.
 * It does this by routing content views, menu inflation, titles and lifecycle callbacks to an
 * AppCompatDelegate created on first use with a null callback. Each lifecycle forward runs in the
 * order its override lays out, so subclasses that override these methods need to call super to
 * keep the delegate in step.
 */
package jp.welverix.activity

import android.content.res.Configuration
import android.os.Bundle
import android.preference.PreferenceActivity
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

/**
 * AppCompatDelegate を利用する[PreferenceActivity]
 */
abstract class SettingActivity : PreferenceActivity() {

    /** PreferenceActivity用 AppCompat デリゲート */
    private val delegate: AppCompatDelegate by lazy {
        AppCompatDelegate.create(this, null)
    }

    override fun addContentView(view: View, params: ViewGroup.LayoutParams) {
        delegate.addContentView(view, params)
    }

    override fun getMenuInflater(): MenuInflater = delegate.menuInflater
    internal fun getSupportActionBar(): ActionBar? = delegate.supportActionBar
    override fun invalidateOptionsMenu() {
        delegate.invalidateOptionsMenu()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        delegate.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view factory and the delegate's onCreate run before super.onCreate, so AppCompat's
        // inflation hooks are in place before any layout is inflated.
        delegate.installViewFactory()
        delegate.onCreate(savedInstanceState)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        delegate.onPostCreate(savedInstanceState)
    }

    override fun onPostResume() {
        super.onPostResume()
        delegate.onPostResume()
    }

    override fun onStop() {
        super.onStop()
        delegate.onStop()
    }

    override fun onTitleChanged(title: CharSequence, color: Int) {
        super.onTitleChanged(title, color)
        // Forwards every title change, so the support action bar shows it too.
        delegate.setTitle(title)
    }

    /**
     * Each setContentView overload hands the content to the delegate, which places it inside
     * AppCompat's decor.
     */
    override fun setContentView(resId: Int) {
        delegate.setContentView(resId)
    }

    fun setSupportActionBar(toolbar: Toolbar?) {
        delegate.setSupportActionBar(toolbar)
    }

    override fun setContentView(view: View) {
        delegate.setContentView(view)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        delegate.setContentView(view, params)
    }
}
